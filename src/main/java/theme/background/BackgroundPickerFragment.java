/*
 * Shows a grid of keyboard backgrounds and applies the one the user confirms. The grid lists the
 * bundled backgroundlove assets followed by files in the app's giftheme folder on external
 * storage; a tap opens showApplyDialog, whose apply button leads through ApplyClickListener3 to
 * applyBackground, which sets the background flags, stores SelectedBgPath and rebuilds the list
 * with loadBackgrounds. The gallery button asks for storage permissions where needed, lets the
 * user pick an image, shrinks and re-orients it into a temporary JPEG and then opens the crop
 * screen. One SharedPreferences editor, made in onCreateView, is shared with the listener classes,
 * so puts from any of them are saved by whichever apply or commit runs next.
 */
package theme.background;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ads.AdManager;
import com.bumptech.glide.Glide;
import com.ikeyboard.theme.Siberian.husky.keyboard.R;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.DiyCustomActivity;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.PhotoCropActivity;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.CustomTextView;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.AppContext;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.OptionsDialog;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.ItemClickListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import settings.AppSettings;
import template.TemplateStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundPickerFragment extends Fragment {

    BackgroundAdapter adapter;
    AdManager adManager;
    Activity activity;
    int columnCount;
    /**
     * When false, applying a background sets RESULT_OK on the activity with the position as
     * "selected".
     */
    boolean standalone;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Grid data: an item's grid position is its index here, and applyBackground and the apply
     * listeners all read entries by that index.
     */
    ArrayList<String> backgroundPaths = new ArrayList<>();
    /**
     * Entries from the background asset folder; they are kept apart from backgroundPaths, so they
     * do not appear in the grid.
     */
    ArrayList<String> defaultBackgroundPaths = new ArrayList<>();

    /**
     * Target file of the current download, set by prepareThemeFile.
     */
    File pngFile;
    boolean cropEnabled = false;
    /**
     * Created by applyBackground and dismissed by loadBackgrounds.
     */
    ProgressDialog progressDialog;
    int rowCount;

    private int counter = 0;
    int itemHeight;

    /**
     * Name of the chosen remote entry and that name without its extension; baseName decides the
     * downloaded file's name.
     */
    String fileName,baseName;
    RelativeLayout galleryButton;

    GridView gridView;
    String[] loveBackgroundNames;
    String[] defaultBackgroundNames;


    /**
     * Returns full paths of the files in the giftheme folder, in the order File.listFiles returns
     * them. listFiles returns null when the folder is missing or cannot be read, and the result is
     * then an empty list.
     */
    private ArrayList<String> listGiftThemeFiles() {
        ArrayList<String> paths = new ArrayList<>();
        String folder = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + requireContext().getPackageName() + "/giftheme";
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(folder + "/" + file.getName());
            }
        }
        return paths;
    }

    /**
     * Same folder scheme as listGiftThemeFiles but for gifthumb, keeping only file names rather
     * than full paths; empty when the folder cannot be listed.
     */
    private ArrayList<String> listGiftThumbFiles() {
        ArrayList<String> names = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + requireContext().getPackageName() + "/gifthumb").listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        return names;
    }

    /**
     * Names come back relative to path, so callers add the asset folder prefix themselves; an
     * IOException reaches the caller.
     */
    private String[] listAssetFiles(String path) throws IOException {
        return this.activity.getAssets().list(path);
    }



    /**
     * Needs baseName set first, as applyBackground does. Creates the giftheme folder when absent
     * and returns <folder>/<baseName>.png, also kept in pngFile; for baseName sky the file is
     * giftheme/sky.png.
     */
    private File prepareThemeFile() {
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + requireContext().getPackageName() + "/giftheme");
        if (!file.exists()) {
            file.mkdirs();
        }
        this.pngFile = new File(file.getPath() + File.separator + this.baseName + ".png");
        return pngFile;
    }

    /**
     * Confirmation dialog for the background at the given grid position. The apply button passes
     * that same position on through ApplyClickListener3.
     */
    public void showApplyDialog(final int position) {
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // No title bar; a window feature has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_apply_theme);
        // Not cancelable, so only the close or apply button dismisses it.
        dialog.setCancelable(false);
        ((CustomTextView) dialog.findViewById(R.id.txt_message)).setText("Apply This Background ?");
        dialog.show();
        // The native ad is loaded after show into the view inside the dialog, styled on a white
        // background.
        TemplateStyle style = new TemplateStyle.Builder().withBackground(new ColorDrawable(Color.WHITE)).build();
        AdManager.loadNativeAd(getContext(), style, dialog.findViewById(R.id.nativeAdView));
        // Closing without applying still loads and shows an interstitial.
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                adManager.loadInterstitial();
                adManager.showInterstitial(getActivity());
            }
        });

        // The listener gets the dialog so it can dismiss it after applying.
        dialog.findViewById(R.id.btn_apply).setOnClickListener(new ApplyClickListener3(this, position, dialog));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the grid list from scratch and refreshes the gift lists in AppSettings, then
     * dismisses the progress dialog and notifies the adapter. progressDialog must already exist;
     * in this class the method is called only from inside applyBackground, which creates it first.
     */
    public void loadBackgrounds() {
        this.backgroundPaths = new ArrayList<>();
        AppSettings.giftThumbNames= new ArrayList<>();
        AppSettings.giftThemePaths= new ArrayList<>();

        // If listing fails, the array from the earlier listing is kept and reused.
        try {
            this.loveBackgroundNames = listAssetFiles("backgroundlove");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : this.loveBackgroundNames) {
            this.backgroundPaths.add("file:///android_asset/backgroundlove/" + name);
        }
        try {
            this.defaultBackgroundNames = listAssetFiles("background");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : this.defaultBackgroundNames) {
            this.defaultBackgroundPaths.add("file:///android_asset/background/" + name);
        }
        AppSettings.giftThumbNames=listGiftThumbFiles();
        AppSettings.giftThemePaths=listGiftThemeFiles();
        // Gift files come after the love assets, so their grid positions start at the number of
        // love assets; with 20 assets the first gift file is at position 20.
        this.backgroundPaths.addAll(AppSettings.giftThemePaths);
        this.progressDialog.dismiss();
        // A new list object was assigned above; the adapter reads the field on each call, so this
        // notify is enough to show it.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void requestStoragePermission() {
        // Both storage permissions are asked for together through Dexter; the image dialog opens
        // only when all are granted, and a denial does nothing further.
        Dexter.withContext(AppContext.context)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        // Continues to the system prompt without showing an explanation.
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
     * Choices are matched by their label text, so the labels in options and in the equals checks
     * must stay identical.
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
                // The dialog is dismissed only after the picker launches, so if
                // startActivityForResult throws, for example when no app handles ACTION_PICK, the
                // toast shows and the dialog stays open.
                try {
                    if (options[position].equals("Choose From Library")) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        // 98 is the request code onActivityResult treats as a gallery pick.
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

    /**
     * Marks a static background as active with GIF off, then resolves the entry at position by its
     * prefix: "http" entries are downloaded, others are used as they are. The progress dialog stays
     * up until loadBackgrounds dismisses it.
     */
    public void applyBackground(int position) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The flags go to AppSettings and to prefs and are written at once, before any branch
        // below.
        AppSettings.isBgOn = true;
        AppSettings.isGifOn=false;
        prefsEditor.putBoolean("isBgOn", true);
        prefsEditor.putBoolean("isGifOn", false);
        if (AppSettings.useApply) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }
        if (this.backgroundPaths.get(position).startsWith("http")) {
            File file = new File(this.backgroundPaths.get(position));
            fileName = file.getName();
            // indexOf > 0 skips names with no dot or only a leading dot, and baseName then keeps
            // its earlier value. For sky.jpg, lastIndexOf gives 3 and baseName becomes sky.
            if (fileName.indexOf(".") > 0) {
                baseName = fileName.substring(0, fileName.lastIndexOf("."));
            }
            // Offline, nothing is downloaded and selectedBgPath keeps its earlier value, which is
            // what gets put as SelectedBgPath below.
            if (AppSettings.isOnline(activity)) {
                // Remote background: download it into the gift theme folder, then reload the list
                AppSettings.downloadFile = prepareThemeFile();
                AppSettings.selectedBgPath=Environment.getExternalStorageDirectory().toString()+"/Android/data/"+requireContext().getPackageName()+"/giftheme/"+baseName+".png";
                AppSettings.selectedBgName=baseName+".png";
                // The file is fetched by baseName with a .png suffix whatever the source
                // extension, and the callback calls loadBackgrounds whether or not e reports an
                // error.
                Ion.with(requireContext())
                        .load("http://themes.example/app/assets/android/hindikeyboard/bg/"+baseName+".png")
                        .write(AppSettings.downloadFile)
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File file) {
                                loadBackgrounds();
                            }
                        });
            }
        } else if (this.backgroundPaths.get(position).startsWith("/storage")) {
            // The list is reloaded before position is read. The rebuilt list has the same order, so
            // position still names the same entry.
            loadBackgrounds();
            AppSettings.selectedBgPath= backgroundPaths.get(position);
            if (AppSettings.useApply) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }
        } else {
            loadBackgrounds();
            AppSettings.selectedBgPath= backgroundPaths.get(position);
            if (AppSettings.useApply) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }
        }
        // Put after the branch writes, so it is saved by the caller's next apply or commit; in the
        // http branch it already holds the download target path before the download finishes.
        prefsEditor.putString("SelectedBgPath", AppSettings.selectedBgPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // 98 is the gallery pick: the image is copied, shrunk and re-oriented into
            // tempPhotoFile, and PhotoCropActivity then opens with request 7.
            if (requestCode == 98) {
                Uri imageUri = data.getData();
                // The URI permission is saved and the URI is turned into a file path, since the
                // decoding below works on paths.
                AppSettings.saveUriPermission(getContext(), imageUri);
                String realPathFromUri = AppSettings.getPathFromUri(getContext(), imageUri);
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the size into options without building a bitmap,
                    // so the sample size can be chosen before the full decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(realPathFromUri, options);
                    // BitmapFactory uses the result to read every nth pixel in each direction; for
                    // example 4 turns a 4000 by 3000 photo into 1000 by 750. The height target is
                    // the screen height less 100 px.
                    options.inSampleSize = AppSettings.calculateInSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = DiyCustomActivity.fixOrientation(new File(realPathFromUri), BitmapFactory.decodeFile(realPathFromUri, options));
                    // Overwrites the shared temp file at JPEG quality 100; try-with-resources
                    // closes the stream even if compress throws.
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
                // 99 reprocesses tempPhotoFile in place with the same two-pass decode, then opens
                // the crop screen again.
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
        // Inflated with a null parent, so the root's layout_ attributes are not applied here.
        View rootView = inflater.inflate(R.layout.activity_background_picker, null);
        this.activity = getActivity();
        this.adManager = new AdManager(getActivity());
        // The temp file lives in app-private storage and is shared through a static field of
        // DiyCustomActivity, so every branch of onActivityResult reads and writes the same file.
        DiyCustomActivity.tempPhotoFile = new File(requireActivity().getFilesDir(), "temp_photo.jpeg");
        // Grid sizing by screen width: below 480 gives 5 by 5 with height 197, 480 to 699 gives 7
        // by 5 with 290, and 700 or more gives 12 by 6 with 430; a width of 600 takes the middle
        // case.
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
        // This one editor lives as long as the fragment, and puts from all
        // the listeners pile up on it until the next apply/commit.
        this.prefs = this.activity.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        // Builds the first list the same way loadBackgrounds does, but appends to the fields'
        // initial lists instead of replacing them.
        try {
            this.loveBackgroundNames = listAssetFiles("backgroundlove");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : this.loveBackgroundNames) {
            this.backgroundPaths.add("file:///android_asset/backgroundlove/" + name);
        }
        try {
            this.defaultBackgroundNames = listAssetFiles("background");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : this.defaultBackgroundNames) {
            this.defaultBackgroundPaths.add("file:///android_asset/background/" + name);
        }
        AppSettings.giftThumbNames=listGiftThumbFiles();
        AppSettings.giftThemePaths=listGiftThemeFiles();
        this.backgroundPaths.addAll(AppSettings.giftThemePaths);
        // Loads saved settings into AppSettings before the grid is shown.
        AppSettings.loadSettings(this.activity);
        this.gridView = rootView.findViewById(R.id.backroung_grid);
        this.adapter = new BackgroundAdapter();
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is passed on unchanged and later indexes backgroundPaths.
                showApplyDialog(position);
            }
        });
        this.galleryButton = rootView.findViewById(R.id.layout_gallery);
        this.galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // From API 23 the storage permissions are requested at run time first; below it
                // the dialog opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                } else {
                    showImageSourceDialog();
                }
            }
        });
        return rootView;
    }

    /**
     * Adapter over the outer backgroundPaths field; getItemId returns the position, so ids match
     * list indices.
     */
    public class BackgroundAdapter extends BaseAdapter {
        public long getItemId(int position) {
            return position;
        }

        public int getCount() {
            return backgroundPaths.size();
        }

        public Object getItem(int position) {
            return backgroundPaths.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given and inflates a new one only when
            // convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.background_row_item, parent, false);
            }
            // Glide loads the path string, an asset URI or a file path, at 500 by 500 pixels,
            // showing the placeholder until the image arrives.
            Glide.with(requireContext())
                    .load(backgroundPaths.get(position))
                    .placeholder(R.drawable.ic_placeholder)
                    .override(500, 500)
                    .into((ImageView) convertView.findViewById(R.id.img_image));
            return convertView;
        }
    }
}
