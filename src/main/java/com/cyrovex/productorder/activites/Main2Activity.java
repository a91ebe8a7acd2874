/*
 * Runs a single screen that cycles a set of drawable images with fade animations and offers three
 * bottom sheets (an order form, an info sheet and a service sheet), each expanded by its own
 * button. onCreate looks up the views, stores the three sheet behaviors in fields and wires the
 * buttons, then calls setText to apply fonts and phone links and starts the image loop. Submitting
 * the order form runs validateInput and, only when it returns a model, shows a blocking progress
 * dialog and hands the model, the order sheet behavior and the dialog to SendEmailTask. The back
 * key and the button listeners share the same sheet behavior fields.
 */
package com.cyrovex.productorder.activites;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.cyrovex.productorder.R;
import com.cyrovex.productorder.models.EmailModel;
import com.cyrovex.productorder.tasks.SendEmailTask;

public class Main2Activity extends AppCompatActivity {

    /**
     * Sheet behaviors are assigned in onCreate and read later by click listeners and
     * onBackPressed, so they must not be used before onCreate runs.
     */
    private BottomSheetBehavior sheetBehavior;
    private BottomSheetBehavior infoSheetBehavior;
    private BottomSheetBehavior serviceSheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        //region Init Components
        LinearLayout orderSheet = findViewById(R.id.bottom_sheet);
        LinearLayout infoSheet = findViewById(R.id.bottom_sheet_info);
        NestedScrollView serviceSheet = findViewById(R.id.bottom_sheet_service);
        ImageView imageView = findViewById(R.id.image_view);
        // BottomSheetBehavior.from requires each view to have a bottom sheet behavior in its
        // layout params, or it throws.
        sheetBehavior = BottomSheetBehavior.from(orderSheet);
        infoSheetBehavior = BottomSheetBehavior.from(infoSheet);
        serviceSheetBehavior = BottomSheetBehavior.from(serviceSheet);

        //region Fonts
        Typeface typefaceTitle = Typeface.createFromAsset(getAssets(), "fonts/djadli_tachkili_shadow.ttf");
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Al_Jazeera_Arabic_Bold.ttf");
        //endregion

        //region Buttons
        AppCompatButton orderButton = findViewById(R.id.order_button);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });

        AppCompatButton submit = findViewById(R.id.submit_button);
        submit.setOnClickListener(submitClick);


        AppCompatButton location = findViewById(R.id.location_button);
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });


        AppCompatButton info = findViewById(R.id.info_button);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        LinearLayout facebookButton = findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent opens either the Facebook app or the web page, as chosen by
                // newFacebookIntent.
                startActivity(newFacebookIntent(getPackageManager(), "https://www.facebook.com/examplepage"));
            }
        });
        //endregion

        //endregion
        setText(typefaceTitle, typeface);

        submit.setTypeface(typeface);
        location.setTypeface(typeface);
        info.setTypeface(typeface);
        orderButton.setTypeface(typeface);

        // Images are shown in this array order, starting from index 0 and looping because forever
        // is true.
        int[] resources = new int[]{R.drawable.img_1, R.drawable.img_2, R.drawable.img_5, R.drawable.img_3, R.drawable.img_4};
        animate(imageView, resources, 0, true);
    }


    /**
     * This field is built when the activity object is constructed, before onCreate, but its body
     * reads sheetBehavior only on a click, by which time onCreate has assigned it.
     */
    private View.OnClickListener submitClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null result means at least one required field was empty; nothing is sent and the
            // field errors stay visible.
            EmailModel emailModel = validateInput();
            if (emailModel != null) {
                // progress(true, 0) makes an indeterminate spinner, and cancelable(false) keeps
                // the user from dismissing it, so closing it is left to the task it is passed to.
                MaterialDialog materialDialog = new MaterialDialog.Builder(Main2Activity.this)
                        .content(R.string.please_wait)
                        .cancelable(false)
                        .progress(true, 0)
                        .show();

                new SendEmailTask()
                        .withBottomSheet(sheetBehavior)
                        .withProgress(materialDialog)
                        .execute(emailModel);
            }
        }
    };


    /**
     * Copies all five fields into a new EmailModel, then checks four of them; notes may be empty.
     * Every check runs instead of stopping at the first failure, so all empty fields get an error
     * at once. For example, with email and phone empty, errorsCount ends at 2 and null is
     * returned.
     */
    private EmailModel validateInput() {
        AppCompatEditText name = findViewById(R.id.input_name);
        AppCompatEditText email = findViewById(R.id.input_email);
        AppCompatEditText phone = findViewById(R.id.input_phone);
        AppCompatEditText location = findViewById(R.id.input_location);
        AppCompatEditText notes = findViewById(R.id.input_notes);

        EmailModel emailModel = new EmailModel();
        emailModel.setEmail(email.getText().toString());
        emailModel.setName(name.getText().toString());
        emailModel.setPhone(phone.getText().toString());
        emailModel.setLocation(location.getText().toString());
        emailModel.setNotes(notes.getText().toString());


        // Counts failed checks; any value above zero rejects the input.
        int errorsCount = 0;
        if (emailModel.getEmail().isEmpty()) {
            email.setError("الرجاء إدخال الإيميل");
            errorsCount++;
        }

        if (emailModel.getName().isEmpty()) {
            name.setError("الرجاء إدخال الإسم");
            errorsCount++;
        }

        if (emailModel.getPhone().isEmpty()) {
            phone.setError("الرجاء إدخال رقم الجوال");
            errorsCount++;
        }

        if
                (emailModel.getLocation().isEmpty()) {
            location.setError("الرجاء إدخال العنوان");
            errorsCount++;
        }
        // On failure the fields are left as typed so the user can correct them.
        if (errorsCount > 0)
            return null;
        // Fields are cleared only after success; the model already holds copies of the text taken
        // via toString, so clearing does not affect it.
        name.setText("");
        email.setText("");
        phone.setText("");
        notes.setText("");
        location.setText("");
        return emailModel;
    }


    /**
     * Applies the title font to the title and bottom texts and the body font to the rest, fills
     * the service text from an HTML string resource, and makes the three phone numbers tappable.
     */
    private void setText(Typeface typefaceTitle, Typeface typeface) {
        //region Texts
        Spanned services = Html.fromHtml(getString(R.string.txt));
        TextView titleText = findViewById(R.id.title_text);
        TextView subtitleText = findViewById(R.id.subtitle_text);
        TextView bottomText = findViewById(R.id.bottom_text);
        TextView service1 = findViewById(R.id.service1);
        TextView serviceHeader = findViewById(R.id.service_header);
        TextView infoHeader = findViewById(R.id.info_header);
        TextView infoSdText = findViewById(R.id.info_sd);
        final TextView infoSdNumber = findViewById(R.id.info_sd_phone);
        TextView infoSaText = findViewById(R.id.info_sa);
        final TextView infoSaNumber = findViewById(R.id.info_sa_phone);
        TextView infoUaeText = findViewById(R.id.info_uae);
        final TextView infoUaeNumber = findViewById(R.id.info_uae_phone);

        titleText.setTypeface(typefaceTitle);
        subtitleText.setTypeface(typeface);
        bottomText.setTypeface(typefaceTitle);
        service1.setText(services);
        service1.setTypeface(typeface);
        serviceHeader.setTypeface(typeface);
        infoHeader.setTypeface(typeface);
        infoSaText.setTypeface(typeface);
        infoSaNumber.setTypeface(typeface);
        infoSdText.setTypeface(typeface);
        infoSdNumber.setTypeface(typeface);
        infoUaeText.setTypeface(typeface);
        infoUaeNumber.setTypeface(typeface);

        // A single listener serves all three numbers and picks the number by comparing the clicked
        // view with each one. If it were attached to any other view, number would stay empty and
        // the dialer would get a bare "tel:" URI.
        View.OnClickListener phoneClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = "";
                if (view == infoSdNumber)
                    number = "+249900000000";
                else if (view == infoSaNumber)
                    number = "+966500000000";
                else if (view == infoUaeNumber)
                    number = "+971500000000";
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call, so no call permission is needed.
                Intent dial = new Intent(Intent.ACTION_DIAL);
                dial.setData(Uri.parse("tel:" + number));
                startActivity(dial);
            }
        };

        // The underline flag is OR-ed into the current flags so the flags already set on the text
        // are kept.
        infoSdNumber.setPaintFlags(infoSdNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        infoSaNumber.setPaintFlags(infoSaNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        infoUaeNumber.setPaintFlags(infoUaeNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        infoSdNumber.setOnClickListener(phoneClick);
        infoSaNumber.setOnClickListener(phoneClick);
        infoUaeNumber.setOnClickListener(phoneClick);

    //endregion
    }

    /**
     * Only one sheet is collapsed per press, checked in turn: order, info, service. The
     * activity closes only when none is expanded.
     */
    @Override
    public void onBackPressed() {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else if (infoSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            infoSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else if (serviceSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            serviceSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else
            super.onBackPressed();

    }


    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Shows images[imageIndex], fades it in and out, and when the animation ends calls itself for
     * the next index. Each step is started from the previous step's end callback, so only one step
     * runs at a time. imageIndex must be a valid index into images.
     */
    private void animate(final ImageView imageView, final int[] images, final int imageIndex, final boolean forever) {
        imageView.setVisibility(View.INVISIBLE);
        // Picasso loads the drawable into the view asynchronously.
        Picasso.get()
                .load(images[imageIndex])
                .into(imageView);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        // The fade-in covers 0 to 400 ms. The fade-out starts at 3400 ms and lasts 400 ms, ending
        // at 3800 ms, so the image stays fully opaque for about 3000 ms in between.
        fadeIn.setDuration(400);


        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(3400);
        fadeOut.setDuration(400);

        // Passing false lets each child keep its own interpolator: decelerate for the fade-in,
        // accelerate for the fade-out.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);
        imageView.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With five images the last index is 4. Indexes 0 to 3 pass this test and advance.
                // At index 4 the test 4 > 4 fails and the loop restarts at 0 when forever is true,
                // or stops otherwise.
                if (images.length - 1 > imageIndex) {
                    animate(imageView, images, imageIndex + 1, forever); //Calls itself until it gets to the end of the array
                } else {
                    if (forever) animate(imageView, images, 0, forever);  //Calls itself to start the animation all over again in a loop if forever = true
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
