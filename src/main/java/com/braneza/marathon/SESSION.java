package com.braneza.marathon;

/**
 * The signed-in user's ids; both are "" when nobody is signed in.
 */
public class SESSION {

    private static SESSION instance;

    public String uid = "";
    public String sid = "";

    public static SESSION getInstance() {
        if (instance == null) {
            instance = new SESSION();
        }
        return instance;
    }
}
