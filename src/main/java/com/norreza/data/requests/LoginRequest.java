/*
 * Carries the values of one login or sign-up request as private fields, each read and written
 * through its own getter and setter with no other logic. Callers fill in only the fields they
 * need, and readers get back exactly what was stored, or null for a String that was never set. The
 * instance is the only state, and calls can come in any order.
 */
package com.norreza.data.requests;

/**
 * Mutable holder with no validation: every String field stays null until its setter runs, and
 * subscribed starts as false.
 */
public class LoginRequest {

    /**
     * Email, password and session id are stored exactly as passed, with no trimming, hashing or
     * format check, so an empty string stays empty rather than becoming null.
     */
    private String email;
    private String password;
    private String sessionId;

    private String phone;
    private String address;
    private String city;
    private String country;
    private String zipCode;
    private String firstName;
    private String lastName;
    /**
     * Kept as a plain String; nothing in this class checks its format.
     */
    private String birthDate;
    private boolean subscribed;

    // What a phone login sends besides the phone and city: the country, the device and push ids,
    // the last known location, the SafetyNet token, the time zone and the profile fields.
    private String countryId;
    private String deviceId;
    private String deviceToken;
    private String endpointArn;
    /**
     * Coordinates are kept as text, so a value such as "12.5" is never parsed here and any number
     * check is left to whoever reads it.
     */
    private String latitude;
    private String longitude;
    private String safetyNetToken;
    private String timeZone;
    /**
     * As a primitive, this is false until set, so a request that never mentions daylight saving
     * reads the same as one that explicitly sends false.
     */
    private boolean daylightSaving;
    private String gender;
    private String state;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Reads the token field declared further down; it returns null until setToken has been called.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Declared after its accessors; field order inside a Java class does not affect them, so this
     * can be moved freely.
     */
    private String token;

    /**
     * The "is" prefix on a boolean getter is what JavaBeans introspection expects, so tools that
     * follow that convention see a property named "subscribed".
     */
    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getEndpointArn() {
        return endpointArn;
    }

    public void setEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSafetyNetToken() {
        return safetyNetToken;
    }

    public void setSafetyNetToken(String safetyNetToken) {
        this.safetyNetToken = safetyNetToken;
    }

    /**
     * The time zone is free text and nothing here checks it against a zone id or combines it with
     * daylightSaving to compute an offset.
     */
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isDaylightSaving() {
        return daylightSaving;
    }

    public void setDaylightSaving(boolean daylightSaving) {
        this.daylightSaving = daylightSaving;
    }

    /**
     * Gender is free text, not limited to a fixed set of values by this class.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getState() {
        return state;
    }

    /**
     * Like every setter here, this overwrites the previous value, and passing null clears it.
     */
    public void setState(String state) {
        this.state = state;
    }
}
