/*
 * Resolves host names for OkHttp through dnsjava rather than the platform resolver, and returns
 * one address per lookup.
 */
package com.norreza.api;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

import org.xbill.DNS.Address;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

class PublicDnsResolver implements Dns {
    private boolean bootstrapped;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // On first use, public DNS servers are installed ahead of and after the system resolver
        if (!bootstrapped) {
            Resolver system = Lookup.getDefaultResolver();
            SimpleResolver primaryDns = new SimpleResolver("1.1.1.1");
            SimpleResolver secondaryDns = new SimpleResolver("8.8.8.8");
            SimpleResolver tertiaryDns = new SimpleResolver("8.8.4.4");
            SimpleResolver fourthDns = new SimpleResolver("205.251.198.30");
            // The array order is the order in which ExtendedResolver queries the servers, with the
            // system resolver in third place.
            ExtendedResolver resolver = new ExtendedResolver(new Resolver[]{primaryDns, secondaryDns, system, tertiaryDns, fourthDns});
            // This default is process-wide in dnsjava, so every later Lookup uses it, not just
            // this instance.
            Lookup.setDefaultResolver(resolver);
            bootstrapped = true;
        }

        // OkHttp gets only the single address Address.getByName returns, so it has no alternate
        // address to try; an unresolvable name throws UnknownHostException.
        return Collections.singletonList(Address.getByName(hostname));
    }
}
