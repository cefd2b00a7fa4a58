/*
 * Gives access to the current download config, and to its thread count for the dispatcher.
 */
package app.download.core.service;

import app.download.config.DownloadConfig;

public interface ConfigService {

    DownloadConfig getConfig();

    void setConfig(DownloadConfig config);

    int getThreadCount();
}
