package com.norreza.data.entities;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norreza.utils.StringUtility;

import java.io.Serializable;

/**
 * The signed-in user as the server returns it. Stored as JSON by UserPreferences; the address
 * holds up to three lines joined with "|", and preferences the deal preference ids joined with "|".
 */
@DatabaseTable
public class User implements Serializable {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String phone;
    @SerializedName("first_name")
    @DatabaseField
    private String firstName;
    @SerializedName("last_name")
    @DatabaseField
    private String lastName;
    @DatabaseField
    private String email;
    @DatabaseField
    private String gender;
    /**
     * This holds up to three lines joined with "|". A line that itself contains "|" reads back as
     * two lines.
     */
    @DatabaseField
    private String address;
    @DatabaseField
    private String city;
    @DatabaseField
    private String state;
    @SerializedName("zip")
    @DatabaseField
    private String zipCode;
    @SerializedName("country_id")
    @DatabaseField
    private String countryId;
    @SerializedName("official_dob")
    @DatabaseField
    private String officialDob;
    /**
     * This holds deal preference ids joined with "|", and is null when none were saved.
     */
    @DatabaseField
    private String preferences;
    @SerializedName("locale")
    @DatabaseField
    private String userLocale;
    @SerializedName("bank_account")
    @DatabaseField
    private String bankAccountNum;
    @SerializedName("bank_ifsc")
    @DatabaseField
    private String bankIfsc;
    @SerializedName("tin")
    @DatabaseField
    private String chequePanpin;
    @SerializedName("referral_code")
    @DatabaseField
    private String referralCode;
    @SerializedName("referral_code_used")
    @DatabaseField
    private String referralCodeUsed;
    /**
     * Seconds since the epoch, as a string.
     */
    @SerializedName("created_at")
    @DatabaseField
    private String createdAt;
    @SerializedName("device_token")
    @DatabaseField
    private String deviceToken;
    @SerializedName("endpoint_arn")
    @DatabaseField
    private String endpointArn;
    @SerializedName("auth_token")
    @DatabaseField
    private String authToken;
    @SerializedName("jwt_token")
    @DatabaseField
    private String jwtToken;
    /**
     * 1 once the phone number is verified, 0 before.
     */
    @SerializedName("is_verified")
    @DatabaseField
    private int verified;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Callers join the lines with "|" themselves. Only the first three lines are read back.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressLine1() {
        return getAddressLine(0);
    }

    public String getAddressLine2() {
        return getAddressLine(1);
    }

    public String getAddressLine3() {
        return getAddressLine(2);
    }

    private String getAddressLine(int index) {
        // A null or empty address gives empty lines, never null.
        if (StringUtility.isNullOrEmptyString(address)) {
            return "";
        }
        // split takes a regex, so the pipe is escaped. Trailing empty parts are dropped, so "a||"
        // gives one line. "a||c" keeps an empty middle line.
        String[] lines = address.split("\\|");
        // A line past the end gives an empty string. For example, index 2 of "a|b" gives "".
        return index < lines.length ? lines[index] : "";
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getOfficialDob() {
        return officialDob;
    }

    public void setOfficialDob(String officialDob) {
        this.officialDob = officialDob;
    }

    /**
     * The saved deal preference ids joined with "|"; null when none were saved.
     */
    public String getPreferences(Context context) {
        return preferences;
    }

    /**
     * Ids are joined with "|". null means none are saved.
     */
    public void setPreferences(String preferences) {
        this.preferences = preferences;
    }

    public String getUserLocale() {
        return userLocale;
    }

    public void setUserLocale(String userLocale) {
        this.userLocale = userLocale;
    }

    public String getBankAccountNum() {
        return bankAccountNum;
    }

    public void setBankAccountNum(String bankAccountNum) {
        this.bankAccountNum = bankAccountNum;
    }

    public String getBankIfsc() {
        return bankIfsc;
    }

    public void setBankIfsc(String bankIfsc) {
        this.bankIfsc = bankIfsc;
    }

    public String getChequePanpin() {
        return chequePanpin;
    }

    public void setChequePanpin(String chequePanpin) {
        this.chequePanpin = chequePanpin;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getReferralCodeUsed() {
        return referralCodeUsed;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getEndpointArn() {
        return endpointArn;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    /**
     * This returns the raw int, 1 once verified and 0 before, so compare it with 1.
     */
    public int isVerified() {
        return verified;
    }

    /**
     * Complete once name, email, gender, date of birth and the whole address are filled in.
     */
    public boolean isProfileCompleted() {
        // The address is checked as a whole string, so one filled line is enough. Zip code,
        // country and phone are not required.
        for (String value : new String[]{firstName, lastName, email, gender, officialDob, address, city, state}) {
            if (StringUtility.isNullOrEmptyString(value)) {
                return false;
            }
        }
        return true;
    }
}
