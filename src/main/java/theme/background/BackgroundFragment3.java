/*
 * Shows a grid of keyboard backgrounds and lets the user confirm one in a dialog, or pick a
 * gallery photo instead. The grid is built from two bundled asset folders plus PNG files found in
 * an app folder on external storage. onCreateView builds the path list, adapter and click
 * handlers. A tap opens showApplyDialog, whose confirm button hands off to
 * BackgroundApplyListener, which calls applyBackground. That method records the choice in
 * AppSettings statics and the shared preferences editor, downloads remote images into the gift
 * theme folder and rebuilds the list through loadBackgrounds. The photo path runs through the
 * permission check, the source dialog, onActivityResult and the crop activity.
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
import com.google.android.ads.nativetemplates.TemplateView;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.DiyCustomActivity;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.PhotoCropActivity;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.AppContext;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.CustomTextView;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.ItemClickListener;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.OptionsDialog;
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

public class BackgroundFragment3 extends Fragment {

    /**
     * Host activity, captured in onCreateView; used for assets, preferences, the online check and
     * setting results.
     */
    Activity activity;
    /**
     * Created and shown by applyBackground and dismissed by loadBackgrounds, so it must be set
     * before loadBackgrounds runs.
     */
    ProgressDialog progressDialog;
    BackgroundAdapter adapter;
    /**
     * When false, confirming a background sets RESULT_OK on the host activity with the selected
     * position as the selected extra.
     */
    boolean returnResult;
    /**
     * Backing list for the grid: neon asset URLs first, then absolute paths of files in the gift
     * theme folder. Grid positions index into this list.
     */
    ArrayList<String> neonPaths = new ArrayList<>();
    ArrayList<String> assetPaths = new ArrayList<>();
    int columnCount;
    int rowCount;
    int itemHeight;
    SharedPreferences prefs;
    /**
     * Single editor shared with the apply, Yes and No listeners; values staged on it are saved by
     * the next apply or commit from any of them.
     */
    SharedPreferences.Editor editor;
    /**
     * Name of the last remote image, taken from its URL; baseName is that name without its
     * extension, and pngFile is the target built from it.
     */
    String fileName;
    String baseName;
    File pngFile;
    AdManager adManager;
    String[] neonAssets;
    String[] assetBackgrounds;
    GridView gridView;
    RelativeLayout pickLayout;
    boolean cropEnabled = false;
    private int selectedIndex = 0;

    /**
     * Adapter over neonPaths; item ids equal positions, and getView reuses convertView when one is
     * given, so each call only rebinds the image.
     */
    public class BackgroundAdapter extends BaseAdapter {
        public long getItemId(int position) {
            return position;
        }

        public int getCount() {
            return BackgroundFragment3.this.neonPaths.size();
        }

        public Object getItem(int position) {
            return BackgroundFragment3.this.neonPaths.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(2131558445, parent, false);
            }
            Glide.with(BackgroundFragment3.this.requireContext()).load(BackgroundFragment3.this.neonPaths.get(position)).placeholder(2131232916).override(500, 500).into((ImageView) convertView.findViewById(2131362220));
            return convertView;
        }
    }

    /**
     * Returns the full path of every entry in the gift theme folder. listFiles gives null when the
     * folder is missing, which yields an empty list. The order is whatever listFiles returns, and
     * it sets grid positions after the asset entries.
     */
    private ArrayList<String> listGiftThemes() {
        ArrayList<String> paths = new ArrayList<>();
        String folder = Environment.getExternalStorageDirectory() + "/Android/data/" + requireContext().getPackageName() + "/giftheme";
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(folder + "/" + file.getName());
            }
        }
        return paths;
    }

    /**
     * Same scan as listGiftThemes but over the thumbnail folder, and returns bare file names
     * instead of full paths.
     */
    private ArrayList<String> listGiftThumbs() {
        ArrayList<String> names = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + requireContext().getPackageName() + "/gifthumb").listFiles();
        if (files == null) {
            return names;
        }
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }

    /**
     * AssetManager.list returns the entry names under the given asset folder, without the folder
     * prefix.
     */
    private String[] listAssets(String path) throws IOException {
        return this.activity.getAssets().list(path);
    }

    /**
     * Creates the gift theme folder if needed and returns a file named after baseName plus .png,
     * keeping it in pngFile as well. baseName must already be set, as applyBackground does.
     * Example: baseName neon3 gives giftheme/neon3.png.
     */
    private File giftThemeFile() {
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + requireContext().getPackageName() + "/giftheme");
        if (!file.exists()) {
            file.mkdirs();
        }
        this.pngFile = new File(file.getPath() + File.separator + this.baseName + ".png");
        return this.pngFile;
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. One dismisses and shows an
     * ad; the other applies the given grid position.
     */
    public void showApplyDialog(int position) {
        Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2131558443);
        dialog.setCancelable(false);
        ((CustomTextView) dialog.findViewById(2131362647)).setText("Apply This Background ?");
        dialog.show();
        // A native ad with a white background loads into the template view inside the dialog after
        // the dialog is shown.
        TemplateStyle style = new TemplateStyle.Builder().withBackground(new ColorDrawable(Color.WHITE)).build();
        TemplateView templateView = dialog.findViewById(2131362352);
        AdManager.loadNativeAd(getContext(), style, templateView);
        dialog.findViewById(2131362648).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                adManager.loadInterstitial();
                adManager.showInterstitial(getActivity());
            }
        });
        // The confirm listener gets the position and this dialog so it can apply the background
        // and then dismiss the dialog.
        dialog.findViewById(2131362652).setOnClickListener(new BackgroundApplyListener(this, position, dialog));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds neonPaths from the neon assets and the gift theme folder, and refreshes the gift
     * lists in AppSettings. It then dismisses the progress dialog and refreshes the grid. It is
     * reached only from applyBackground, either directly or after a download, so the progress
     * dialog it closes is the one applyBackground showed.
     */
    public void loadBackgrounds() {
        this.neonPaths = new ArrayList<>();
        AppSettings.giftThumbNames = new ArrayList<>();
        AppSettings.giftThemePaths = new ArrayList<>();
        try {
            this.neonAssets = listAssets("backgroundneon");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If listing throws, neonAssets keeps the array from the earlier listing in onCreateView.
        for (String name : this.neonAssets) {
            this.neonPaths.add("file:///android_asset/backgroundneon/" + name);
        }
        try {
            this.assetBackgrounds = listAssets("background");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : this.assetBackgrounds) {
            this.assetPaths.add("file:///android_asset/background/" + name);
        }
        AppSettings.giftThumbNames = listGiftThumbs();
        AppSettings.giftThemePaths = listGiftThemes();
        // Gift theme paths follow the neon assets. Example: with 20 neon assets and two downloaded
        // files, the files sit at positions 20 and 21.
        this.neonPaths.addAll(AppSettings.giftThemePaths);
        this.progressDialog.dismiss();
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
        // Requests read and write external storage together. When a rationale is due, the request
        // just continues. The source dialog opens only if both permissions are granted; a denial
        // ends the flow with no message.
        Dexter.withContext(AppContext.context).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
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
     * Choices are matched by their label text, so the labels in options and the comparisons must
     * stay identical.
     */
    public void showImageSourceDialog() {
        final String[] options = {"Choose From Library", "Cancel"};
        final OptionsDialog optionsDialog = new OptionsDialog(getContext(), options);
        // The positive and negative texts are set, but choices are handled through the item click
        // listener below.
        optionsDialog.setTitle("Select Photo").setTitleColor(getResources().getColor(2131099690)).setPositiveText("a").setNegativeText("b").show();
        optionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        optionsDialog.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    if (options[position].equals("Choose From Library")) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        // Request code 98 is the one onActivityResult decodes and hands to the
                        // crop activity.
                        BackgroundFragment3.this.startActivityForResult(intent, 98);
                        optionsDialog.dismiss();
                    } else if (options[position].equals("Cancel")) {
                        optionsDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Any exception while starting the picker, such as no app able to handle the
                    // pick intent, shows this toast instead of propagating.
                    Toast.makeText(BackgroundFragment3.this.getContext(), "Not Supported Device", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Turns on a static background and resolves neonPaths at position into
     * AppSettings.selectedBgPath, then stages it as SelectedBgPath. The path prefix picks the
     * case: http URLs are downloaded, /storage paths are gift files already on disk, and anything
     * else is a bundled asset URL. The final putString is not saved here; callers apply or commit
     * afterwards to persist it.
     */
    public void applyBackground(int position) {
        this.progressDialog = new ProgressDialog(getContext());
        this.progressDialog.setMessage("Please wait...");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // The background and GIF modes exclude each other, both in memory and in preferences.
        AppSettings.isBgOn = true;
        AppSettings.isGifOn = false;
        this.editor.putBoolean("isBgOn", true);
        this.editor.putBoolean("isGifOn", false);
        if (AppSettings.useApply) {
            this.editor.apply();
        } else {
            this.editor.commit();
        }
        if (this.neonPaths.get(position).startsWith("http")) {
            // Example: a URL ending in neon3.png gives fileName neon3.png and baseName neon3. A
            // name with no dot, or whose only dot is first, leaves baseName as it was.
            this.fileName = new File(this.neonPaths.get(position)).getName();
            if (this.fileName.indexOf(".") > 0) {
                this.baseName = this.fileName.substring(0, this.fileName.lastIndexOf("."));
            }
            // Offline, nothing is downloaded and selectedBgPath keeps its earlier value.
            if (AppSettings.isOnline(this.activity)) {
                AppSettings.downloadFile = giftThemeFile();
                // The selected path is set before the download ends, pointing at the file Ion will
                // write.
                AppSettings.selectedBgPath = Environment.getExternalStorageDirectory() + "/Android/data/" + requireContext().getPackageName() + "/giftheme/" + this.baseName + ".png";
                AppSettings.selectedBgName = this.baseName + ".png";
                // Ion writes the response body into downloadFile and then calls back. The callback
                // reloads the list whether or not exc reports a failure.
                Ion.with(requireContext()).load("http://themes.example/app/assets/android/hindikeyboard/bg/" + this.baseName + ".png")
                        .write(AppSettings.downloadFile).setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception exc, File file) {
                        loadBackgrounds();
                    }
                });
            }
        } else if (this.neonPaths.get(position).startsWith("/storage")) {
            // The list is rebuilt before position is read, so position must still refer to the same
            // item after the reload.
            loadBackgrounds();
            AppSettings.selectedBgPath = this.neonPaths.get(position);
            if (AppSettings.useApply) {
                this.editor.apply();
            } else {
                this.editor.commit();
            }
        } else {
            // Bundled asset entries come first in neonPaths, so a reload leaves their positions
            // unchanged before position is read.
            loadBackgrounds();
            AppSettings.selectedBgPath = this.neonPaths.get(position);
            if (AppSettings.useApply) {
                this.editor.apply();
            } else {
                this.editor.commit();
            }
        }
        this.editor.putString("SelectedBgPath", AppSettings.selectedBgPath);
    }

    // Request 98 comes from the gallery picker, 99 re-encodes the temporary photo file.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 98) {
                Uri imageUri = data.getData();
                AppSettings.saveUriPermission(getContext(), imageUri);
                // AppSettings turns the picked content URI into a file path so BitmapFactory can
                // read it.
                String imagePath = AppSettings.getPathFromUri(getContext(), imageUri);
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the image size. AppSettings then picks a sample
                    // size for a target of screen width by screen height minus 100, and the second
                    // decode loads the scaled bitmap.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, options);
                    options.inSampleSize = AppSettings.calculateInSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);
                    options.inJustDecodeBounds = false;
                    // The bitmap goes through fixOrientation with its source file. The result
                    // replaces the shared temp file as a quality-100 JPEG.
                    Bitmap bitmap = DiyCustomActivity.fixOrientation(new File(imagePath), BitmapFactory.decodeFile(imagePath, options));
                    try (FileOutputStream fileOutputStream = new FileOutputStream(DiyCustomActivity.tempPhotoFile)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a failed decode or write the method returns here, so no crop screen
                    // opens.
                    return;
                }
                // The cropper opens only once the photo is written to the temp file.
                Intent intent = new Intent(getContext(), PhotoCropActivity.class);
                intent.putExtra("flg", this.cropEnabled);
                startActivityForResult(intent, 7);
            } else if (requestCode != 99) {
                // Any other successful request code only logs a warning.
                Log.w("msg", "Try Again !");
            } else {
                try {
                    // Same two-pass decode as for request 98, but it reads from and writes back to
                    // the temp file itself.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(DiyCustomActivity.tempPhotoFile.getAbsolutePath(), options);
                    options.inSampleSize = AppSettings.calculateInSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);
                    options.inJustDecodeBounds = false;
                    Bitmap adjusted = DiyCustomActivity.fixOrientation(DiyCustomActivity.tempPhotoFile, BitmapFactory.decodeFile(DiyCustomActivity.tempPhotoFile.getAbsolutePath(), options));
                    try (FileOutputStream fileOutputStream = new FileOutputStream(DiyCustomActivity.tempPhotoFile)) {
                        adjusted.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Intent intent = new Intent(getContext(), PhotoCropActivity.class);
                intent.putExtra("flg", this.cropEnabled);
                startActivityForResult(intent, 7);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131558568, null);
        this.activity = getActivity();
        this.adManager = new AdManager(getActivity());
        // The temp file lives in internal storage. onActivityResult writes the decoded photo into
        // it before starting the crop activity.
        DiyCustomActivity.tempPhotoFile = new File(requireActivity().getFilesDir(), "temp_photo.jpeg");
        // Example: a screen width of 600 fails the first test and passes the second, giving 7
        // columns, 5 rows and item height 290. A width of 700 or more gives 12, 6 and 430.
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
        this.prefs = this.activity.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
        try {
            this.neonAssets = listAssets("backgroundneon");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : this.neonAssets) {
            this.neonPaths.add("file:///android_asset/backgroundneon/" + name);
        }
        try {
            this.assetBackgrounds = listAssets("background");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : this.assetBackgrounds) {
            this.assetPaths.add("file:///android_asset/background/" + name);
        }
        AppSettings.giftThumbNames = listGiftThumbs();
        AppSettings.giftThemePaths = listGiftThemes();
        this.neonPaths.addAll(AppSettings.giftThemePaths);
        AppSettings.loadSettings(this.activity);
        this.gridView = rootView.findViewById(2131362174);
        this.adapter = new BackgroundAdapter();
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only opens the confirmation dialog; nothing changes until its confirm
                // button is pressed.
                showApplyDialog(position);
            }
        });
        this.pickLayout = rootView.findViewById(2131361941);
        this.pickLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // From Android 6.0 storage access needs a runtime grant, so the permission check
                // runs first. Older versions grant it at install time and go straight to the
                // source dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                } else {
                    showImageSourceDialog();
                }
            }
        });
        return rootView;
    }
}
