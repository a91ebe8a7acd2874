/*
 * Mails one order over SMTP in the background and reports the outcome on the main thread. The SMTP
 * host and port and the shop address come from string resources. The shop address is both sender
 * and recipient, and the customer's email is the reply-to. withProgress and withBottomSheet must
 * both be called before execute: doInBackground takes its Context from the progress dialog, and
 * onPostExecute dismisses that dialog, collapses the sheet and toasts order_sent or order_failed.
 */
package com.cyrovex.productorder.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.BottomSheetBehavior;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyrovex.productorder.R;
import com.cyrovex.productorder.models.EmailModel;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails an order to the shop over SMTP (host, port and address are string resources), then
 * dismisses the progress dialog, collapses the order sheet and tells whether the order was sent.
 */
public class SendEmailTask extends AsyncTask<EmailModel, Void, Boolean> {
    /**
     * Set through withBottomSheet. It is collapsed after every send attempt, whether or not the
     * mail went out.
     */
    private BottomSheetBehavior bottomSheet;
    private MaterialDialog progress;

    /**
     * Returns this, so the setters can be chained before execute.
     */
    public SendEmailTask withBottomSheet(BottomSheetBehavior bottomSheet) {
        this.bottomSheet = bottomSheet;
        return this;
    }

    public SendEmailTask withProgress(MaterialDialog progress) {
        this.progress = progress;
        return this;
    }

    @Override
    protected Boolean doInBackground(EmailModel... emailModels) {
        // Only the first order passed to execute is sent. Any others are ignored.
        EmailModel order = emailModels[0];
        // The progress dialog doubles as the source of the Context for resources, which is why it
        // must be set before the task runs.
        Context context = progress.getContext();
        Properties properties = new Properties();
        // Only host and port are configured, so the session connects without authentication and
        // uses the transport's other defaults.
        properties.put("mail.smtp.host", context.getString(R.string.smtp_host));
        properties.put("mail.smtp.port", context.getString(R.string.smtp_port));
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(properties));
            InternetAddress shop = new InternetAddress(context.getString(R.string.shop_email));
            message.setFrom(shop);
            message.setRecipient(Message.RecipientType.TO, shop);
            // Reply-to is the customer's address, so a reply from the shop's own mailbox goes to
            // the customer.
            message.setReplyTo(InternetAddress.parse(order.getEmail()));
            // The order_subject and order_body resources are format strings. The name fills the
            // subject, and the five fields fill the body in the order name, email, phone,
            // location, notes. Both are encoded as UTF-8.
            message.setSubject(context.getString(R.string.order_subject, order.getName()), "UTF-8");
            message.setText(context.getString(R.string.order_body, order.getName(), order.getEmail(),
                    order.getPhone(), order.getLocation(), order.getNotes()), "UTF-8");
            // Transport.send opens the connection, sends and closes it. A connection or address
            // failure surfaces as a MessagingException.
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            // Every MessagingException, including address parse errors, becomes false, and
            // onPostExecute shows it as order_failed.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // Runs on the main thread, so dismissing the dialog and changing the sheet state here is
        // done on the UI thread.
        progress.dismiss();
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        Toast.makeText(progress.getContext(), sent ? R.string.order_sent : R.string.order_failed, Toast.LENGTH_LONG).show();
    }
}
