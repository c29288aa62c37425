/*
 * The caller picks the thread that runs this. The checks and the score report come before the
 * reset and stopSelf.
 */
package app.ecu;

import com.ixlaria.ELMService;

/**
 * Runs the ELM query sequence on the service, then stops the service.
 */
public class ElmStartupTask implements Runnable {

    public final ELMService service;
    public final boolean fullReset;

    public ElmStartupTask(ELMService elmService, boolean fullReset) {
        service = elmService;
        this.fullReset = fullReset;
    }

    @Override
    public void run() {
        service.readElmVersion();
        // Checks command sets 1 to 11 (eleven calls), all with the same fullReset flag.
        for (int i = 1; i < 12; ++i) {
            service.checkCommandSet(i, fullReset);
        }
        service.sendScore(service.supportedCount, service.commandCount);
        service.sendSilent("ATFE");
        service.sendSilent("ATZ"); // reset
        service.stopSelf();
    }
}
