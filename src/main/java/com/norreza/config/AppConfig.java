/*
 * Holds string settings copied once from a Properties object; after construction the fields are
 * only read through getters.
 */
package com.norreza.config;

import java.util.Properties;

public class AppConfig {
    /**
     * Read from "api_end_point" and returned unchanged, with no URL checks.
     */
    private String apiEndPoint;
    private String gcmSenderId;
    private String amazonCognitoRegion;
    private String amazonCognitoIdentityPoolId;
    private String amazonSNSPlatformAppArn;
    private String amazonSNSDefaultTopicArn;
    private String awsMobilehubUserAgent;
    private String sinchKey;
    /**
     * Read from "api_key"; the application class returns it as its YouTube API key.
     */
    private String apiKey;
    private String gcmApiKey;

    /**
     * Each field takes the property with the matching snake_case key, for example "sinch_key"
     * feeds getSinchKey. A missing key leaves the field null rather than throwing, and no default
     * values are applied.
     */
    public AppConfig(Properties props) {
        apiEndPoint = props.getProperty("api_end_point");
        awsMobilehubUserAgent = props.getProperty("aws_mobilehub_user_agent");
        amazonCognitoRegion = props.getProperty("amazon_cognito_region");
        amazonCognitoIdentityPoolId = props.getProperty("amazon_cognito_identity_pool_id");
        gcmApiKey = props.getProperty("gcm_api_key");
        gcmSenderId = props.getProperty("gcm_sender_id");
        amazonSNSPlatformAppArn = props.getProperty("amazon_sns_platform_app_arn");
        amazonSNSDefaultTopicArn = props.getProperty("amazon_sns_default_topic_arn");
        sinchKey = props.getProperty("sinch_key");
        apiKey = props.getProperty("api_key");
    }

    public String getApiEndPoint() {
        return apiEndPoint;
    }

    public String getAmazonCognitoIdentityPoolId() {
        return amazonCognitoIdentityPoolId;
    }

    public String getAwsMobilehubUserAgent() {
        return awsMobilehubUserAgent;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public String getAmazonSNSDefaultTopicArn() {
        return amazonSNSDefaultTopicArn;
    }

    public String getAmazonSNSPlatformAppArn() {
        return amazonSNSPlatformAppArn;
    }

    public String getSinchKey() {
        return sinchKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
