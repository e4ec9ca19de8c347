package com.mibedor.wander.http;

/**
 * Base URLs of the backend and of the content storage.
 */
public class ServiceUrls {

        /**
         * PRODUCTION equals this value. Both have to be changed together.
         */
        public static final String SERVER_URL = "https://api.service.example";
        // Server URL with the rest path
        public static final String SERVER_URL_REST =  SERVER_URL + "/rest";
        // RESTful API
        public static final String API = SERVER_URL_REST +  "/pb";

        /**
         * The storage bases build up: WANDER_S3 appends /content-bucket, and the push, update and
         * scan folders hang below it.
         */
        public final static String S3 = "https://s3-ap-southeast-1.amazonaws.com";
        
        public final static String WANDER_S3 = S3 + "/content-bucket";
        
        public final static String CONTENT_S3 = WANDER_S3 + "/push_adverts";
        
        public final static String PRODUCTION = "https://api.service.example";

        public final static String REF_DATA_S3 = WANDER_S3 + "/update";
        
        public final static String SCAN_CONFIG_S3 = WANDER_S3 + "/scan_config";
}
