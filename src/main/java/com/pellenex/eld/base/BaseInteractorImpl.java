package com.pellenex.eld.base;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.pellenex.eld.R;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.webservice.BaseError;
import com.pellenex.eld.webservice.Deserializer;
import com.pellenex.eld.webservice.NullOnEmptyConverterFactory;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*
 * Class that handles parsing objects to JSON and handling errors. Class to transform JS Array to
 * JSObject using Gson. Class to save sync date times.
 * */
public class BaseInteractorImpl {

    public static final int HEADER_TOKEN_INDEX = 0;
    public static final int HEADER_CLIENT_INDEX = 1;
    public static final int HEADER_UID_INDEX = 2;
    public static String TOKEN_INVALID = "COM_9";
    public static String TOKEN_EXPIRED = "COM_10";
    public static final String CONTENT_TYPE_MULTPART = "multipart/form-data";
    public static final String TAG = "BaseInteractorImpl";
    private Retrofit retrofit;
    private static final long DEFAULT_TIMEOUT = 30;


    /**
     * Returns the string stored under key, or, when nothing is stored, the local time shifted by
     * offset days, e.g. offset -1 gives yesterday at the current time of day. The default is
     * computed on every call but never saved.
     */
    public String getDateRequest(String key, int offset, android.content.Context appContext) {

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);

        // Default date is today shifted by the given number of days
        String dateFormat = DateUtils.millisToDateString(c.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

        return GeneralPrefManager.getDefault(appContext).getString(key)
                .getOr(dateFormat);
    }


    protected static void doRequest() {

    }

    /**
     * Uses DEFAULT_TIMEOUT, 30 seconds (see okClient).
     */
    public <T> T createAPI(String base, Class<T> supportClass) {
        return createAPI(base, supportClass, DEFAULT_TIMEOUT);
    }


    /**
     * Each call replaces the retrofit field, so getError afterwards converts with the converters
     * of the most recently built service.
     */
    public <T> T createAPI(String base, Class<T> supportClass, long timeout) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Deserializer.class, new Deserializer())
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl(HttpUrl.get(base)))
                .client(okClient(timeout))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(supportClass);
    }

    /**
     * The server the app talks to: the system property eld.server (e.g. http://127.0.0.1:8089/)
     * replaces the scheme, host and port of url when set; otherwise url is returned as it is.
     */
    public static HttpUrl serverUrl(HttpUrl url) {
        HttpUrl server = HttpUrl.parse(System.getProperty("eld.server", ""));
        return server == null ? url : url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    /**
     * Connect timeout in milliseconds; subclasses override it. The shorter of it and the timeout
     * given to createAPI applies.
     */
    protected int getConnectTimeout() {
        return (int) TimeUnit.SECONDS.toMillis(DEFAULT_TIMEOUT);
    }

    /**
     * The timeout is in seconds and applies separately to the write and read phases, not to the
     * whole call; the connect phase takes the shorter of it and getConnectTimeout.
     */
    private OkHttpClient okClient(long timeout) {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(Math.min(TimeUnit.SECONDS.toMillis(timeout), getConnectTimeout()), TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS);

        return builder.build();
    }

    /**
     * Create a service implementation using the passed URL and operations Interface
     *
     * @param base         base url to the service
     * @param supportClass class that represents the methods offered by the service
     * @return an implementation of the service interface
     */
    public <T> T createEmptyResponseAPI(String base, Class<T> supportClass) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Deserializer.class, new Deserializer())
                .create();

        // Retrofit asks converter factories in the order they are added, so
        // NullOnEmptyConverterFactory gets the body before Gson. No client is set here, so the
        // custom timeouts from okClient do not apply.
        retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl(HttpUrl.get(base)))
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(supportClass);
    }

    /**
     * Joins the entries with a newline between them and none at the end, e.g. {"a","b"} gives
     * "a\nb". A null or empty array gives "", and a null entry is appended as "null".
     */
    public String buildErrorMessageFromArray(String[] errorMessageArray) {
        String errorMessage = "";

        if (errorMessageArray == null) {
            return errorMessage;
        }

        int i = 0;
        StringBuilder sb = new StringBuilder();
        for (String s : errorMessageArray) {
            sb.append(s);
            if (i < errorMessageArray.length - 1) {
                sb.append("\n");
            }
            i++;
        }
        errorMessage = sb.toString();
        return errorMessage;
    }

    /**
     * Get a BaseError object from Retrofit response
     *
     * @param response retrofit.Response
     * @return BaseError object, null if the response has no error body or it cannot be parsed
     */
    public BaseError getError(Response response) {

        // Only failed responses that carry an error body are parsed. This needs createAPI or
        // createEmptyResponseAPI to have run first, because it converts with the retrofit they
        // build. A conversion failure is printed and yields null.
        if (response != null && !response.isSuccessful() && response.errorBody() != null) {

            Converter<ResponseBody, BaseError> errorConverter =
                    retrofit.responseBodyConverter(BaseError.class, new Annotation[0]);
            try {
                return errorConverter.convert(response.errorBody());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Helper method to handle error messages
     *
     * @param response retrofit.Response
     * @return Error string
     */
    public String handleErrorMessage(Response response) {

        BaseError baseError = getError(response);

        // A missing or unparsable error body becomes "" rather than null.
        if (baseError != null) {
            return baseError.getError().getFullMessage();
        } else {
            return "";
        }
    }

    public void saveTimestamp(Context context, String key) {
        // Stored in seconds, not milliseconds, e.g. 1,700,000,000,123 ms is saved as
        // 1,700,000,000.
        long timestamp = System.currentTimeMillis() / 1000;
        GeneralPrefManager.getDefault(context).getLong(key).put(timestamp).commit();
    }

    protected String getStringAuth() {
        String source = "MOBILE:YOUR_CLIENT_SECRET";
        // NO_WRAP keeps the Base64 output on one line, as a header value requires.
        String auth = Base64.encodeToString(source.getBytes(), Base64.NO_WRAP);
        auth.replaceAll("\\n", "");
        auth = "Basic " + auth;
        return auth;
    }

    /**
     * Converts each element with the given Gson and keeps the array order. An empty array gives an
     * empty list.
     */
    public List<?> convetJsonToObjct(JsonArray jsonArray, Class<?> classType, Gson gson) {
        List<Object> obj = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            obj.add(gson.fromJson(jsonArray.get(i), classType));
        }
        return obj;
    }


    public String getErrorMessage(Context context, Response<?> response) {

        // Switching on a null String throws NullPointerException, so a missing header becomes "",
        // which matches no case.
        String strError = response.headers().get("error") != null ? response.headers().get("error") : "";
        String strErrorDetail = response.headers().get("errorDetail") != null ? response.headers().get("errorDetail") : "";
        String errorEndpoint = "";


        // Unknown codes leave errorEndpoint as "". For COM_3 the errorDetail header is reworded
        // and inserted into the message.
        switch (strError) {
            case "USE_1":
                errorEndpoint = context.getString(R.string.error_user_1);
                break;
            case "USE_2":
                errorEndpoint = context.getString(R.string.error_user_2);
                break;
            case "USE_3":
                errorEndpoint = context.getString(R.string.error_user_3);
                break;
            case "USE_4":
                errorEndpoint = context.getString(R.string.error_user_4);
                break;
            case "USE_5":
                errorEndpoint = context.getString(R.string.error_user_5);
                break;
            case "USE_6":
                errorEndpoint = context.getString(R.string.error_user_6);
                break;
            case "USE_7":
                errorEndpoint = context.getString(R.string.error_user_7);
                break;
            case "USE_8":
                errorEndpoint = context.getString(R.string.error_user_8);
                break;
            case "COM_3":
                String errorDet = StringUtils.camelCaseToCapitalizedWords(strErrorDetail);
                errorEndpoint = context.getString(R.string.error_com_3, errorDet);
                break;
            case "REPO_1":
                errorEndpoint = context.getString(R.string.error_inspection_webservice_not_supported);
                break;
            case "INVI_1":
                errorEndpoint = context.getString(R.string.error_invitation_key_has_already_been_used);
                break;
        }

        return errorEndpoint;
    }
}
