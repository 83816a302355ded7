/*
 * Checks network access and that the signed-in user has a non-empty IGN id before a trek file is
 * published. It broadcasts NO_INTERNET_ACCESS or NO_IDIGN on failure and otherwise hands the work
 * to PublishTrekTask on a new thread.
 */
package app.service.task;

import com.at.prironor.model.entity.User;
import com.at.prironor.service.PublishTrekToIgnRandoService;

import app.prironor.api.IgnRandoClient;
import app.mapdb.AppPreferences;

import shared.utils.CommonUtils;

import java.io.File;

public final class PublishTrekPrecheckTask implements Runnable {
    public final PublishTrekToIgnRandoService service;
    public final File trekFile;

    public PublishTrekPrecheckTask(PublishTrekToIgnRandoService service, File trekFile) {
        this.service = service;
        this.trekFile = trekFile;
    }

    @Override
    public void run() {
        // check network access
        if(!CommonUtils.isNetworkAvailable(service)) {
            service.broadcastError(PublishTrekToIgnRandoService.PublishError.NO_INTERNET_ACCESS);
        } else {
            String idIgn = null;

            final User user = AppPreferences.getSignedInUser(service);
            if(user != null && user.getIgnRandoCustomerToken() != null) {
                try {
                    // A client exception is printed and leaves idIgn null, so it is reported as
                    // NO_IDIGN, the same as a missing user or token.
                    idIgn = IgnRandoClient.helper.getIdIgn2(service, user.getIgnRandoCustomerToken());
                } catch (IgnRandoClient.IgnRandoException e) {
                    e.printStackTrace();
                }
            }

            if(idIgn == null || idIgn.isEmpty()) {
                service.broadcastError(PublishTrekToIgnRandoService.PublishError.NO_IDIGN);
            } else {
                // user is non-null here, because idIgn can only be set inside the user check.
                new Thread(new PublishTrekTask(service, user, trekFile)).start();
            }
        }
    }
}
