package com.alletix.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloaderService extends Service {

    public DownloaderService() {
    }

    /**
     * Binding is not supported; any bind request reaching this throws
     * UnsupportedOperationException.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
