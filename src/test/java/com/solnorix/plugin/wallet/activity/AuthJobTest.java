/*
 * Drives enterprise authentication through its four pager steps (base info, public account,
 * photos, review) by tapping views and picking rows from list dialogs. HostRun's await and idleFor
 * let background loads finish between actions. page finds a step's view by fragment type. pick
 * waits for the latest list dialog to hold a label and taps that row. photo answers the camera or
 * gallery intent with a generated PNG. The main test breaks the network and then the session
 * during submission, checks that the photo step resumes, and reads the submission back from the
 * server's state.
 */
package com.solnorix.plugin.wallet.activity;

import static com.solnorix.plugin.wallet.HostRun.await;
import static com.solnorix.plugin.wallet.HostRun.dialogTexts;
import static com.solnorix.plugin.wallet.HostRun.idleFor;
import static com.solnorix.plugin.wallet.HostRun.pastDoubleTap;
import static com.solnorix.plugin.wallet.HostRun.tap;
import static com.solnorix.plugin.wallet.HostRun.text;
import static com.solnorix.plugin.wallet.HostRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.auth.AuthActivity;
import com.solnorix.plugin.wallet.activity.auth.BindPublicAccountFragment;
import com.solnorix.plugin.wallet.activity.auth.SubmitInfoFragment;
import com.solnorix.plugin.wallet.activity.auth.UnderReviewFragment;
import com.solnorix.plugin.wallet.activity.auth.UploadPhotoFragment;
import com.solnorix.plugin.wallet.data.AreaRepository;
import com.solnorix.plugin.wallet.entity.AccountBank;
import com.solnorix.plugin.wallet.entity.AccountBranch;
import com.solnorix.plugin.wallet.entity.Area;
import com.solnorix.plugin.wallet.server.WalletServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Enterprise real-name authentication in four steps, for member M10004 (no auth status, a
 * pay password), against the server replacement's banks, branches, uploads and certification;
 * and the centre's find-password tips for a member not yet PASS.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthJobTest {

    @Rule
    public final HostRun host = HostRun.serving();

    @Test
    public void fourStepsFromTheCentreEndUnderReview() throws Exception {
        // home logs session 10004 into the wallet home, and centre opens the enterprise centre
        // from there.
        EnterpriseCenterActivity centre = host.centre(host.home("10004"));
        assertEquals("未认证", text(centre, R.id.tv_auth_status));
        tap(centre.findViewById(R.id.btn_find_pwd));
        // Before authentication the find-password dialog has a second button leading to
        // authentication; after submission, later in this test, only the confirm button remains.
        assertEquals(Arrays.asList("企业实名认证通过后才能找回支付密码", "确定", "立即认证"), dialogTexts());
        tap(centre.findViewById(R.id.ll_auth));
        AuthActivity auth = host.next(centre, AuthActivity.class);
        // The pager makes its fragment views after the activity starts, so the test waits until
        // the first step has a view.
        await(() -> page(auth, SubmitInfoFragment.class) != null);
        assertEquals(auth.getString(R.string.input_enterprise_base_info), text(auth, R.id.tv_title_bar_title));

        View info = page(auth, SubmitInfoFragment.class);
        type(info, R.id.et_enterprise_name, "远航商贸（杭州）有限公司");
        type(info, R.id.et_business_license, "91330106MA2K8L9M0N");
        tap(info.findViewById(R.id.ll_business_license_validity));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(info, R.id.et_legal_person_name, "周远航");
        type(info, R.id.et_legal_person_id_no, "330106198502021234");
        tap(info.findViewById(R.id.ll_id_validity_type));
        // Choosing long-term validity keeps the ID expiry row hidden, as the assertion before the
        // next step checks.
        pick("长期");
        type(info, R.id.et_contact_number, "13700137000");
        tap(info.findViewById(R.id.ll_region));
        // One pick per region level: each tap loads the next level's list, and pick waits for it
        // before looking for the label.
        pick("四川省", "成都市", "武侯区");
        // the asset holds every province, city and district (GB/T 2260); every city has a third level
        AreaRepository areas = AreaRepository.getInstance();
        List<Area> provinces = areas.getRootAreas(auth);
        assertEquals(31, provinces.size());
        for (Area province : provinces) {
            for (Area city : areas.getChildAreas(auth, province.getCode())) {
                // The city name is the assertion message, so a failure names the city that has no
                // districts.
                assertFalse(city.getName(), areas.getChildAreas(auth, city.getCode()).isEmpty());
            }
        }
        type(info, R.id.et_address, "人民南路四段9号");
        type(info, R.id.et_business_scope, "国内贸易");
        assertEquals("2020-01-01", text(info, R.id.tv_business_license_validity));
        assertEquals(View.GONE, info.findViewById(R.id.ll_id_validity).getVisibility());
        // The step advances only if its input checks pass; the title switch below confirms that it
        // did.
        tap(info.findViewById(R.id.btn_next_step));
        assertEquals(auth.getString(R.string.bind_public_account), text(auth, R.id.tv_title_bar_title));

        View account = page(auth, BindPublicAccountFragment.class);
        type(account, R.id.et_account_name, "远航商贸（杭州）有限公司");
        tap(account.findViewById(R.id.ll_region));
        pick("浙江省", "杭州市", "西湖区");
        tap(account.findViewById(R.id.ll_bank));
        pick("中国工商银行");
        tap(account.findViewById(R.id.ll_branch));
        // The branch picked here is what the submission later carries as its branch code.
        pick("工商银行杭州西湖支行");
        type(account, R.id.et_bank_card_no, "6222021202009876543");
        tap(account.findViewById(R.id.btn_next_step));
        assertEquals(auth.getString(R.string.upload_photo), text(auth, R.id.tv_title_bar_title));

        View photos = page(auth, UploadPhotoFragment.class);
        // Only the business licence goes through the camera; the other three photos come from the
        // gallery, so both intent paths are exercised.
        photo(auth, photos.findViewById(R.id.iv_business_license_photo), true, () -> auth.getAuthInfo().businessLicensePhoto);
        photo(auth, photos.findViewById(R.id.iv_enterprise_account_opening_photo), false, () -> auth.getAuthInfo().accountOpeningPhoto);
        photo(auth, photos.findViewById(R.id.iv_id_positive_photo), false, () -> auth.getAuthInfo().idPositivePhoto);
        photo(auth, photos.findViewById(R.id.iv_id_negative_photo), false, () -> auth.getAuthInfo().idNegativePhoto);
        // The network fails at the first upload: the step offers a retry.
        String server = System.getProperty(WalletServer.SERVER_PROPERTY);
        // Points requests at an unreachable address, so submitting fails on its first upload.
        System.setProperty(WalletServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        tap(photos.findViewById(R.id.btn_submit));
        await(() -> dialogTexts().contains("网络连接失败，请检查网络设置"));
        System.setProperty(WalletServer.SERVER_PROPERTY, server);
        // The session lapses before the uploads: once signed in again, the photo step resumes them.
        JsonObject session = host.server().state().findSession("10004", "st-10004");
        // Changing st in the server's own session record makes the client's session unknown to the
        // server from now on.
        session.addProperty("st", "lapsed");
        // Drains the activities already started, so that the next one peeked is the one the retry
        // starts.
        while (shadowOf(auth).getNextStartedActivity() != null) {
            // the photo intents answered above
        }
        // The dialog's right button retries the submission, which now meets the lapsed session and
        // starts LoginTimeOutActivity.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        await(() -> shadowOf(auth).peekNextStartedActivity() != null);
        assertEquals(LoginTimeOutActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        session.addProperty("st", "st-10004");
        // The session is restored and LoginTimeOutActivity.loginSuccess is set before resuming, so
        // the photo step continues its uploads on resume.
        LoginTimeOutActivity.loginSuccess = true;
        host.resume(auth);
        await(() -> auth.getString(R.string.under_review).equals(text(auth, R.id.tv_title_bar_title)));
        // The activity sets RESULT_OK by the time the review step shows.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        JsonObject member = host.server().state().member("M10004");
        // Submitting leaves the member at INIT; the centre reports the review only after a fresh
        // login.
        assertEquals("INIT", member.get("authStatus").getAsString());
        JsonObject submission = host.server().state().section("certifications").getAsJsonObject("M10004");
        // Each field read back here is one typed or picked in the steps above, as the server
        // stored it under M10004.
        assertEquals("远航商贸（杭州）有限公司", submission.get("companyName").getAsString());
        assertEquals("2020-01-01", submission.get("licenseExpireDate").getAsString());
        assertEquals("1", submission.get("typeExpidCard").getAsString());
        assertEquals("510107", submission.get("addrArea").getAsString());
        assertEquals("102331000106", submission.get("branchCode").getAsString());
        assertEquals("6222021202009876543", submission.get("bankAccountNo").getAsString());
        // Every upload the server stored must have its url in downloadUrls, and there must be
        // exactly four, one per photo, so a duplicate stored upload would break the count.
        int uploads = 0;
        for (Map.Entry<String, JsonElement> upload : host.server().state().section("uploads").entrySet()) {
            assertTrue(submission.get("downloadUrls").getAsString()
                    .contains(upload.getValue().getAsJsonObject().get("url").getAsString()));
            uploads++;
        }
        assertEquals(4, uploads);

        tap(page(auth, UnderReviewFragment.class).findViewById(R.id.btn_confirm));
        assertTrue(auth.isFinishing());

        // The home logs in again when the wallet is next opened; its centre then shows the review.
        EnterpriseCenterActivity newCentre = host.centre(host.home("10004"));
        assertEquals("审核中", text(newCentre, R.id.tv_auth_status));
        tap(newCentre.findViewById(R.id.btn_find_pwd));
        // Now that the member is under review, the dialog keeps only its confirm button.
        assertEquals(Arrays.asList("企业实名认证通过后才能找回支付密码", "确定"), dialogTexts());
        tap(newCentre.findViewById(R.id.ll_auth));
        AuthActivity review = host.next(newCentre, AuthActivity.class);
        // Reopening authentication goes straight to the review step.
        await(() -> review.getString(R.string.under_review).equals(text(review, R.id.tv_title_bar_title)));
    }

    @Test
    public void eachStepChecksItsInputAndBackStepsBack() throws Exception {
        WalletMainActivity home = host.home("10004");
        // Opens authentication directly from the home, without going through the centre.
        home.openActivity(AuthActivity.class);
        AuthActivity auth = host.next(home, AuthActivity.class);
        await(() -> page(auth, SubmitInfoFragment.class) != null);
        View info = page(auth, SubmitInfoFragment.class);

        tap(info.findViewById(R.id.btn_next_step));
        // Tapping next step with every field empty fails on the first check, the enterprise name.
        assertEquals("请输入企业名称", toast(auth));
        type(info, R.id.et_enterprise_name, "远航商贸（杭州）有限公司");
        // A licence number too short to pass; pastDoubleTap lets the repeated tap on next step
        // count.
        type(info, R.id.et_business_license, "9133010");
        pastDoubleTap();
        tap(info.findViewById(R.id.btn_next_step));
        assertEquals("请输入正确的营业执照号", toast(auth));

        // Jumps straight to the photo step with no photos chosen, to reach its all-photos check.
        auth.toUploadPhoto();
        idleFor(100);
        tap(page(auth, UploadPhotoFragment.class).findViewById(R.id.btn_submit));
        assertEquals("请选择全部认证照片", toast(auth));

        // Back moves one step back each time; from the first step it asks to confirm leaving
        // instead.
        auth.onBackPressed();
        assertEquals(auth.getString(R.string.bind_public_account), text(auth, R.id.tv_title_bar_title));
        auth.onBackPressed();
        assertEquals(auth.getString(R.string.input_enterprise_base_info), text(auth, R.id.tv_title_bar_title));
        auth.onBackPressed();
        idleFor(100);
        assertTrue(dialogTexts().contains("确定放弃企业实名认证吗？"));
    }

    @Test
    public void aPassedMemberGetsTheTip() throws Exception {
        WalletMainActivity home = host.home("10001");
        home.openActivity(AuthActivity.class);
        AuthActivity auth = host.next(home, AuthActivity.class);
        // For session 10001's member, opening authentication ends in the tip dialog rather than
        // the first step.
        await(() -> dialogTexts().contains("企业实名认证已通过"));
    }

    /** The view of the pager step that is an instance of type, or null before it is made. */
    private static View page(AuthActivity auth, Class<?> type) {
        for (android.support.v4.app.Fragment fragment : auth.getSupportFragmentManager().getFragments()) {
            // A fragment can exist before its view, so a null result lets callers keep awaiting.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Taps the rows labelled labels, one after the other, in the list dialog shown last, once it
     * shows them (lists load in the background, each region level after the tap above it).
     */
    private static void pick(String... labels) throws Exception {
        for (String label : labels) {
            // One-element arrays let the await condition hand the list and row it found out of the
            // lambda.
            ListView[] list = {null};
            int[] row = {-1};
            await(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                list[0] = dialog == null ? null : (ListView) dialog.findViewById(R.id.lv_list);
                // The row is assigned inside the condition, so await keeps polling until the
                // adapter holds the label (row 0 or above) and stops at -1 otherwise.
                return list[0] != null && (row[0] = find(list[0].getAdapter(), label)) >= 0;
            });
            // A null view suffices here, with the row index passed as both position and id.
            list[0].performItemClick(null, row[0], row[0]);
            // Gives work started by the tap time to run before the next label is sought.
            idleFor(600);
        }
    }

    private static int find(ListAdapter adapter, String label) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Areas, banks and branches are matched by their names; any other item, such as a
            // plain string option, is matched by String.valueOf.
            String name = item instanceof Area ? ((Area) item).getName()
                    : item instanceof AccountBank ? ((AccountBank) item).getName()
                    : item instanceof AccountBranch ? ((AccountBranch) item).getBranchName() : String.valueOf(item);
            if (label.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Taps the photo, takes it with the camera or picks it from the gallery, and answers the
     * intent with a small image the test writes, until the step holds the compressed file.
     */
    private void photo(AuthActivity auth, View view, boolean camera,
                       java.util.function.Supplier<String> held) throws Exception {
        pastDoubleTap();
        tap(view);
        pick(camera ? "拍照" : "从相册选择");
        // Choosing a row of the chooser starts an activity for a result, which the shadow records.
        ShadowActivity.IntentForResult started = shadowOf(auth).getNextStartedActivityForResult();
        Intent result = null;
        Uri image;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
            // For the camera the app supplies the Uri to write in EXTRA_OUTPUT, and the result
            // carries no data intent.
            image = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
            // For the gallery a temporary file stands as the picked image and is returned as the
            // result's data.
            image = Uri.fromFile(File.createTempFile("picked", ".png"));
            result = new Intent().setData(image);
        }
        try (OutputStream out = auth.getContentResolver().openOutputStream(image)) {
            // A 40x30 PNG is written through the content resolver to whichever Uri the branch
            // chose.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        shadowOf(auth).receiveResult(started.intent, Activity.RESULT_OK, result);
        // Waits until the step holds a path and that file is non-empty, meaning its compressed
        // copy has been written.
        await(() -> held.get() != null && new File(held.get()).length() > 0);
        // the photos stay in the app's own cache, out of other apps' reach
        assertTrue(held.get(), held.get().startsWith(auth.getCacheDir().getPath()));
    }
}
