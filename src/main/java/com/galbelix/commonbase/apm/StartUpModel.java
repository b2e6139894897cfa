package com.galbelix.commonbase.apm;

import com.google.gson.annotations.SerializedName;

/**
 * A Matrix trace start-up issue. Times are in milliseconds; the application-create scene is the
 * kind of component that started the process.
 */
public class StartUpModel {
    @SerializedName("application_create")
    private long applicationCreate;
    @SerializedName("application_create_scene")
    private int applicationCreateScene;
    @SerializedName("first_activity_create")
    private long firstActivityCreate;
    @SerializedName("startup_duration")
    private long startupDuration;
    @SerializedName("is_warm_start_up")
    private boolean warmStartUp;

    public long getApplicationCreate() {
        return applicationCreate;
    }

    public int getApplicationCreateScene() {
        return applicationCreateScene;
    }

    public long getFirstActivityCreate() {
        return firstActivityCreate;
    }

    public long getStartupDuration() {
        return startupDuration;
    }

    public boolean isWarmStartUp() {
        return warmStartUp;
    }
}
