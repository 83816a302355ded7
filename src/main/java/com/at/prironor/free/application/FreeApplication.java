/*
 * Sets up crash reporting with ACRA for the application. The annotations give the report format,
 * the fields to collect, a POST HTTP sender and CustomAcraReportDialog as the dialog shown before
 * sending. onCreate builds a configuration from those annotations, replaces the sender's URI with
 * a value from the default shared preferences, and then initialises ACRA.
 */
package com.at.prironor.free.application;

import com.at.prironor.R;
import com.at.prironor.commons.ui.dialogs.CustomAcraReportDialog;

import app.placeholder.EmptyHolder;
import app.startup.BaseApplication;

import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraDialog;
import org.acra.annotation.AcraHttpSender;

import android.preference.PreferenceManager;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.ReportField;
import org.acra.data.StringFormat;

/**
 * Reports are key/value text that holds only the listed fields. USER_COMMENT carries whatever the
 * user typed in the custom dialog.
 */
@AcraCore(
        buildConfigClass = EmptyHolder.class,
        resReportSendSuccessToast = R.string.crash_report_send_success,
        reportFormat = StringFormat.KEY_VALUE_LIST,
        reportContent = {
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PACKAGE_NAME,
                ReportField.STACK_TRACE,
                ReportField.AVAILABLE_MEM_SIZE,
                ReportField.TOTAL_MEM_SIZE,
                ReportField.BRAND,
                ReportField.PHONE_MODEL,
                ReportField.BUILD,
                ReportField.USER_COMMENT
        }
)
@AcraHttpSender(
        uri = "http://crash-reports.example/__autres/E-walk/ACRA/post_report.php",
        httpMethod=org.acra.sender.HttpSender.Method.POST
)
@AcraDialog(
        reportDialogClass = CustomAcraReportDialog.class
)
public class FreeApplication extends BaseApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // The configuration of the annotations above, with the report server's URL from the settings
        CoreConfigurationBuilder builder = new CoreConfigurationBuilder(this);
        // The URI comes from the CRASH_REPORTS_URL key in the default shared preferences. When
        // that key is absent, the fallback literal is used.
        builder.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class).setUri(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("CRASH_REPORTS_URL", "https://crash-reports.example/__autres/E-walk/ACRA/post_report.php"));
        // Crashes thrown before this call are not reported.
        ACRA.init(this, builder);
    }
}
