/*
 * Lets the user pick a gallery image for a photo background and hands it to the crop screen. The
 * gallery button asks for storage permissions on API 23 and later, opens a two-item source dialog
 * and launches the system picker with request 98; onActivityResult then shrinks and re-orients the
 * chosen image into the shared tempPhotoFile and opens PhotoCropActivity with request 7. An
 * interstitial is loaded and shown on every gallery button press.
 */
package theme.background;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ads.AdManager;
import com.ikeyboard.theme.Siberian.husky.keyboard.R;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.DiyCustomActivity;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.PhotoCropActivity;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.AppContext;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.OptionsDialog;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.ItemClickListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerFragment extends Fragment {

    /**
     * Created in onCreateView and used by the gallery click handler for the interstitial.
     */
    private AdManager adManager;
    Activity activity;
    ArrayList extraPaths = new ArrayList();

    ArrayList photoPaths = new ArrayList();
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    RelativeLayout galleryButton;

    int columnCount;
    int rowCount;
    int itemHeight;

    boolean cropEnabled = false;

    @Override
    public void onPause() {
        super.onPause();
    }

    public void requestStoragePermission() {
        // Asks for both storage permissions in one request; the source dialog opens only when all
        // are granted, and otherwise nothing more happens.
        Dexter.withContext(AppContext.context)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        // Proceeds to the system prompt with no explanation of its own.
                        token.continuePermissionRequest();
                    }

                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            showImageSourceDialog();
                        }
                    }
                }).check();
    }

    /**
     * Labels are matched by text, so options and the equals checks must stay identical.
     */
    public void showImageSourceDialog() {
        final String[] options = {"Choose From Library", "Cancel"};
        final OptionsDialog optionsDialog = new OptionsDialog(getContext(), options);
        optionsDialog.setTitle("Select Photo")
                .setTitleColor(getResources().getColor(R.color.noti_body))
                .setPositiveText("a")
                .setNegativeText("b")
                .show();
        optionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        optionsDialog.setItemClickListener(new ItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exceptions from launching the picker, such as no app for ACTION_PICK, show a
                // toast; dismiss comes after the launch, so the dialog then stays open.
                try {
                    if (options[position].equals("Choose From Library")) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        // Request code 98 routes the result to the gallery branch of
                        // onActivityResult.
                        startActivityForResult(intent, 98);
                        optionsDialog.dismiss();
                    } else if (options[position].equals("Cancel")) {
                        optionsDialog.dismiss();
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Not Supported Device", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private int counter = 0;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Gallery result: copy the picked image into tempPhotoFile, shrunk and re-oriented,
            // then start the crop screen with request 7.
            if (requestCode == 98) {
                Uri uri = data.getData();
                // Keeps access to the picked URI and resolves it to a file path for BitmapFactory
                // and fixOrientation.
                AppSettings.saveUriPermission(getContext(), uri);
                String realPathFromUri = AppSettings.getPathFromUri(getContext(), uri);
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decode: fills the image size into options and returns no pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(realPathFromUri, options);
                    // An inSampleSize of n reads every nth pixel along each side, so 2 turns 3000
                    // by 2000 into 1500 by 1000; the target is the screen width by the screen
                    // height minus 100.
                    options.inSampleSize = AppSettings.calculateInSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = DiyCustomActivity.fixOrientation(new File(realPathFromUri), BitmapFactory.decodeFile(realPathFromUri, options));
                    // try-with-resources closes the stream even when compress fails; the file is
                    // overwritten on each pick.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(DiyCustomActivity.tempPhotoFile)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Intent intent = new Intent(getContext(), PhotoCropActivity.class);
                // cropEnabled is never changed in this class, so "flg" is always false.
                intent.putExtra("flg", cropEnabled);
                startActivityForResult(intent, 7);
            } else if (requestCode != 99) {
                Log.w("msg", "Try Again !");
            } else {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(DiyCustomActivity.tempPhotoFile.getAbsolutePath(), options);
                    options.inSampleSize = AppSettings.calculateInSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = DiyCustomActivity.fixOrientation(DiyCustomActivity.tempPhotoFile, BitmapFactory.decodeFile(DiyCustomActivity.tempPhotoFile.getAbsolutePath(), options));
                    try (FileOutputStream fileOutputStream = new FileOutputStream(DiyCustomActivity.tempPhotoFile)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Intent intent = new Intent(getContext(), PhotoCropActivity.class);
                intent.putExtra("flg", cropEnabled);
                startActivityForResult(intent, 7);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are ignored.
        View rootView = inflater.inflate(R.layout.activity_photo_picker, null);
        this.activity = getActivity();
        this.adManager = new AdManager(getActivity());
        // Sets the shared static temp file in app-private files storage; both onActivityResult
        // branches read or write it.
        DiyCustomActivity.tempPhotoFile = new File(requireActivity().getFilesDir(), "temp_photo.jpeg");
        // Size tiers by screen width: under 480 gives 5 columns, 5 rows and height 197; under 700
        // gives 7, 5 and 290; otherwise 12, 6 and 430. A width of 720 takes the last tier.
        if (AppSettings.screenWidth < 480) {
            this.columnCount = 5;
            this.rowCount = 5;
            this.itemHeight = 197;
        } else if (AppSettings.screenWidth < 700) {
            this.columnCount = 7;
            this.rowCount = 5;
            this.itemHeight = 290;
        } else {
            this.columnCount = 12;
            this.rowCount = 6;
            this.itemHeight = 430;
        }
        // One editor is kept for the fragment's lifetime.
        this.prefs = this.activity.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.galleryButton =rootView.findViewById(R.id.layout_gallery);
        this.galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Runtime permissions exist from API 23 (M); older versions open the dialog
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                } else {
                    showImageSourceDialog();
                }
                // These calls run right after the permission check or dialog starts, without
                // waiting for the user's choice.
                adManager.loadInterstitial();
                adManager.showInterstitial(getActivity());
            }
        });
        return rootView;
    }

}
