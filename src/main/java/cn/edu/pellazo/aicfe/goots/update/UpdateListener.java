/*
 * Receives a version check result, split by whether the server's version is newer than the
 * installed one.
 */
package cn.edu.pellazo.aicfe.goots.update;

/**
 * 版本检查回调
 */
public abstract class UpdateListener {
    public abstract void onNewVersion(Update update);

    public abstract void onLatestVersion(Update update);
}
