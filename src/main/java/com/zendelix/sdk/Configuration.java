/*
 * Holds the API server, country and loggers that the SDK is set up with. Changes go through
 * newBuilder(): the Builder copies every field of an existing configuration, the caller overrides
 * only what it sets, and build() creates a new instance. ApiServer wraps a host string, and its
 * three named factories use fixed hosts.
 */
package com.zendelix.sdk;

import com.zendelix.sdk.logging.Logger;
import com.zendelix.sdk.logging.StackedLogger;

/** Immutable SDK configuration: API server, country and loggers. */
public final class Configuration {

    private final ApiServer apiServer;
    private final String country;
    private final Logger[] loggers;
    /**
     * Built once in the constructor from the loggers given there, and returned by getLogger().
     */
    private final StackedLogger logger;

    /**
     * Package-private, as is the Builder constructor, so code outside this package gets a new
     * Configuration only through newBuilder().build() on an existing one.
     */
    Configuration(ApiServer apiServer, String country, Logger... loggers) {
        this.apiServer = apiServer;
        this.country = country;
        this.loggers = loggers;
        this.logger = new StackedLogger(loggers);
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public ApiServer getApiServer() {
        return apiServer;
    }

    public String getCountry() {
        return country;
    }

    /** A StackedLogger of the configured loggers. */
    public Logger getLogger() {
        return logger;
    }

    public static final class Builder {
        private ApiServer apiServer;
        private String country;
        private Logger[] loggers;

        /**
         * Seeds every field from base, so build() with no setter calls yields a configuration with
         * the same server, country and loggers.
         */
        Builder(Configuration base) {
            apiServer = base.apiServer;
            country = base.country;
            loggers = base.loggers;
        }

        public Builder apiServer(ApiServer apiServer) {
            this.apiServer = apiServer;
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        /**
         * Replaces the whole logger list rather than adding to it; build() wraps the new list in a
         * fresh StackedLogger.
         */
        public Builder loggers(Logger... loggers) {
            this.loggers = loggers;
            return this;
        }

        public Configuration build() {
            return new Configuration(apiServer, country, loggers);
        }
    }

    /** Host of the platform API server. */
    public static final class ApiServer {
        private static final String PRODUCTION = "platform-api.example.com";
        private static final String APPROVAL = "platform-api.approval.example.com";
        private static final String DEVELOPMENT = "platform-api.dev.example.com";

        private final String host;

        private ApiServer(String host) {
            this.host = host;
        }

        public static ApiServer production() {
            return new ApiServer(PRODUCTION);
        }

        public static ApiServer approval() {
            return new ApiServer(APPROVAL);
        }

        public static ApiServer development() {
            return new ApiServer(DEVELOPMENT);
        }

        public static ApiServer custom(String host) {
            return new ApiServer(host);
        }

        public String getValue() {
            return host;
        }

        /**
         * Compares by host string, so ApiServer.custom given the production host also reports true
         * here, while a custom host never matches more than one of the three checks.
         */
        public boolean isProduction() {
            return PRODUCTION.equals(host);
        }

        public boolean isApproval() {
            return APPROVAL.equals(host);
        }

        public boolean isDevelopment() {
            return DEVELOPMENT.equals(host);
        }
    }
}
