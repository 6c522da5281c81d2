package com.dorretra.utils;

/**
 * App-wide settings. BASE_URL is the one server address every request goes to; tests and the start
 * command set it to the server they start. The device size is filled by AppController when the app
 * starts.
 */
public class Config {

    public static String BASE_URL = "http://127.0.0.1:8080/";

    public static int DEVICE_WIDTH;
    public static int DEVICE_HEIGHT;
}
