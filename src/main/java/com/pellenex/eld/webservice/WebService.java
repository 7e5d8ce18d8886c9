/*
 * Shared constants for talking to the backend and the Google Maps web API: header names and
 * values, upload content type, DVIR version tags, query fragments and date patterns.
 */
package com.pellenex.eld.webservice;

public class WebService {
    public static final String API_HEADER_KEY = "MOBILE:API_KEY_PLACEHOLDER";
    /**
     * `SimpleDateFormat` pattern with a literal `T` and no fraction or zone, e.g.
     * `2000-01-31T13:05:09`.
     */
    public static final String SERVER_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String API_AUTH_HEADER = "Authorization";
    public static final String API_AUTH_HEADER_BASIC = "Basic";
    public static final String DVIR_ENGINE = "DVIR_ENGINE_V1";
    public static final String DVIR_DEFECTS_VERSION = "DVIR_VERSION_V1";
    public static final String CONTENT_TYPE_MULTPART = "multipart/form-data";
    /**
     * Uppercase "SSS" here matches milliseconds, as SimpleDateFormat reads it.
     */
    public static final String SERVER_DATE_PATTERN_TIME_ZONE = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * Opens a query string with `bucketName=`, so the bucket value follows directly;
     * `DESTINATION_PATH_PARAM` then adds the second parameter after `&`.
     */
    public static final String BUCKET_NAME_PARAM = "/virtualFileSystem/download?bucketName=";
    public static final String DESTINATION_PATH_PARAM = "&destinationPath=";
    public static final String MAPS_API_URL = "https://maps.googleapis.com/";
    public static  final String  MAPS_API_KEY = "MYKEY";

}
