/*
 * Holds the current DownloadConfig; the field is volatile so that a config set on one thread is
 * seen by the download threads that read it.
 */
package app.download.config;

import app.download.core.service.ConfigService;

public class DefaultConfigService implements ConfigService {

    public volatile DownloadConfig config;

    @Override
    public DownloadConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(DownloadConfig config) {
        this.config = config;
    }

    @Override
    public int getThreadCount() {
        // setConfig must have been called first, or this throws NullPointerException.
        return config.threadCount;
    }
}
