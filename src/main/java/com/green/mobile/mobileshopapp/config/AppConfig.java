package com.green.mobile.mobileshopapp.config;

import org.json.JSONObject;

public class AppConfig {

    /**
     * The last product/list response; warranty registration builds its product spinner from it.
     */
    public static JSONObject config;
}
