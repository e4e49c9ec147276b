/*
 * Lists keyboard background images in a grid and applies the one the user confirms. onCreateView
 * fills backgroundPaths from the backgroundflower assets and the files in the app's giftheme
 * folder on external storage, and each item click opens showApplyDialog, whose apply button runs
 * ApplyClickListener2. That listener, or YesClickListener, calls applyBackground, which sets flags
 * in AppSettings and in the shared prefsEditor and rebuilds the list through loadBackgrounds. The
 * pick button leads through the storage permission check to the photo picker, and onActivityResult
 * scales the chosen photo into a temp file before opening PhotoCropActivity. activity, prefsEditor
 * and adManager are set in onCreateView, so no listener may run before it.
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

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.TemplateView;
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
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import ads.AdManager;
import settings.AppSettings;
import template.TemplateStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundFragment2 extends Fragment {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Grid data, indexed by grid position: backgroundflower asset URIs first, then full paths of
     * the files in the giftheme folder. For example, 20 flower assets and 3 gift files give
     * positions 0 to 19 for assets and 20 to 22 for files.
     */
    ArrayList<String> backgroundPaths = new ArrayList<>();

    /**
     * Sent to PhotoCropActivity as the flg extra.
     */
    boolean cropEnabled = false;
    /**
     * itemHeight, columnCount and previewCount are chosen together in onCreateView from
     * AppSettings.screenWidth.
     */
    int itemHeight;
    int columnCount, previewCount;
    GridView gridView;
    BackgroundAdapter adapter;
    RelativeLayout pickButtonLayout;
    Activity activity;
    ProgressDialog progressDialog;
    /**
     * baseName is the file name of an http entry without its extension. getOutputPngFile and the
     * download request are built from it, and it keeps its last value between calls.
     */
    File pngFile;
    String fileName, baseName;
    String[] flowerAssets;
    String[] backgroundAssets;
    /**
     * Filled from the background asset folder but never added to backgroundPaths, so the grid does
     * not show these entries.
     */
    ArrayList<String> bundledBackgrounds = new ArrayList<String>();

    /**
     * When false, the apply listeners set RESULT_OK on the host activity with the chosen index in
     * the selected extra.
     */
    boolean isFromPicker;
    AdManager adManager;

    private int pendingIndex = 0;
    /**
     * Full paths of the files in the app's giftheme folder under external storage, in the unsorted
     * order listFiles gives. listFiles returns null when the folder is missing or cannot be read,
     * which yields an empty list.
     */
    private ArrayList<String> listGiftThemeFiles() {
        ArrayList<String> themePaths = new ArrayList<String>();
        String folder = Environment.getExternalStorageDirectory() + "/Android/data/" + requireContext().getPackageName() + "/giftheme";

        File file = new File(folder);
        File[] files = file.listFiles();
        if (files != null)
            for (int i = 0; i < files.length; i++) {
                themePaths.add(folder + "/" + files[i].getName());
            }
        return themePaths;
    }

    /**
     * Works like listGiftThemeFiles but on the gifthumb folder, and returns bare file names rather
     * than paths.
     */
    private ArrayList<String> listGiftThumbFiles() {
        ArrayList<String> thumbNames = new ArrayList<String>();
        String folder = Environment.getExternalStorageDirectory() + "/Android/data/" + requireContext().getPackageName() + "/gifthumb";

        File file = new File(folder);
        File[] files = file.listFiles();
        if (files != null)
            for (File thumbFile : files) {
                thumbNames.add(thumbFile.getName());
            }
        return thumbNames;
    }

    private String[] listAssets(String path) throws IOException {
        return activity.getAssets().list(path);
    }

    /**
     * Creates the giftheme folder if needed and names the file after baseName, so applyBackground
     * must set baseName first. For an entry ending in bg12.jpg the result is giftheme/bg12.png.
     * The file is also kept in pngFile.
     */
    private File getOutputPngFile() {
        final File root = new File(Environment
                .getExternalStorageDirectory() + "/Android/data/" + requireContext().getPackageName()
                + "/" + "giftheme");

        if (!root.exists()) {
            root.mkdirs();
        }
        pngFile = new File(root.getPath() + File.separator + baseName + ".png");
        return pngFile;
    }

    /**
     * Opens a non-cancelable confirmation dialog that carries a native ad. Its ok button only
     * dismisses and shows an interstitial; its apply button hands the position and this dialog to
     * ApplyClickListener2, which dismisses it.
     */
    public void showApplyDialog(final int position) {
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);
        dialog.setCancelable(false);

        CustomTextView ctvNotice = dialog.findViewById(R.id.ctvNotice);
        ctvNotice.setText("Apply This Background ?");

        dialog.show();
        TemplateStyle style = new TemplateStyle.Builder().withBackground(new ColorDrawable(Color.WHITE)).build();
        TemplateView nativeTemplateView = dialog.findViewById(R.id.my_template);
        AdManager.loadNativeAd(getContext(), style, nativeTemplateView);

        dialog.findViewById(R.id.ctvNotice_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                adManager.loadInterstitial();
                adManager.showInterstitial(getActivity());
            }
        });

        dialog.findViewById(R.id.ctvNotice_apply).setOnClickListener(new ApplyClickListener2(this, position, dialog));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the grid list after an apply. It assigns a new backgroundPaths list, which the
     * adapter picks up because it reads the field on each call. It also dismisses progressDialog,
     * so it may only run after applyBackground has created that dialog.
     */
    public void loadBackgrounds() {

        backgroundPaths = new ArrayList<>();
        AppSettings.giftThumbNames = new ArrayList<String>();
        AppSettings.giftThemePaths = new ArrayList<String>();

        try {
            flowerAssets = listAssets("backgroundflower");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String item : flowerAssets) {
            backgroundPaths.add("file:///android_asset/backgroundflower/" + item);
        }

        try {
            backgroundAssets = listAssets("background");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String item : backgroundAssets) {
            bundledBackgrounds.add("file:///android_asset/background/" + item);
        }

        AppSettings.giftThumbNames = listGiftThumbFiles();
        AppSettings.giftThemePaths = listGiftThemeFiles();
        // Gift files go after the flower assets, matching the order onCreateView uses, so each
        // position keeps pointing to the same entry while the files do not change.
        backgroundPaths.addAll(AppSettings.giftThemePaths);

        progressDialog.dismiss();
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // for runtime permission
    public void requestStoragePermission() {
        // Asks for both storage permissions at once. The rationale callback just continues the
        // request, and the picker opens only when every permission is granted; otherwise nothing
        // happens.
        Dexter.withContext(AppContext.context)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            showPhotoPicker();
                        }
                    }
                }).check();
    }

    // show photo picker
    public void showPhotoPicker() {
        final String[] options = {"Choose From Library", "Cancel"};
        final OptionsDialog dialog = new OptionsDialog(getContext(), options);
        dialog.setTitle("Select Photo")
                .setTitleColor(getResources().getColor(R.color.colorPrimary))
                .setPositiveText("a")
                .setNegativeText("b")
                .show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.setItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    // Matches on the label text, so the options array and these strings must
                    // change together. Request code 98 is the one onActivityResult handles for a
                    // gallery pick. If starting the picker throws, for example when no app handles
                    // ACTION_PICK, a toast is shown and the dialog stays open.
                    if (options[position].equals("Choose From Library")) {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickPhoto.setType("image/*");
                        startActivityForResult(pickPhoto, 98);
                        dialog.dismiss();
                    } else if (options[position].equals("Cancel")) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Not Supported Device",
                            Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    /**
     * Marks a static background as active with GIF off, and stores its source in
     * AppSettings.selectedBgPath. The entry's prefix picks the path. When online, an http entry is
     * downloaded as baseName.png into the giftheme folder, and the list is rebuilt in the download
     * callback. Other entries rebuild the list at once and use the entry itself as the selected
     * path.
     */
    public void applyBackground(int position) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        AppSettings.isBgOn = true;
        AppSettings.isGifOn = false;
        prefsEditor.putBoolean("isBgOn", true);
        prefsEditor.putBoolean("isGifOn", false);
        if (!AppSettings.useApply)
            prefsEditor.commit();
        else
            prefsEditor.apply();
        if (backgroundPaths.get(position).startsWith("http")) {
            File f = new File(backgroundPaths.get(position));
            fileName = f.getName();
            // Only a dot after the first character counts. bg5.png gives bg5, while .png or bg5
            // leave baseName as it was after an earlier call.
            if (fileName.indexOf(".") > 0) {
                baseName = fileName.substring(0, fileName.lastIndexOf("."));
            }
            if (AppSettings.isOnline(activity)) {
                AppSettings.downloadFile = getOutputPngFile();
                // This is the same path getOutputPngFile builds, so the selected path names the
                // file the download writes.
                AppSettings.selectedBgPath = Environment.getExternalStorageDirectory() + "/Android/data/" + requireContext().getPackageName() + "/"
                        + "giftheme" + "/" + baseName + ".png";
                AppSettings.selectedBgName = baseName + ".png";
                Ion.with(requireContext())
                        .load("http://downloads.example/app/assets/android/hindikeyboard/bg/" + baseName + ".png")
                        .write(AppSettings.downloadFile)
                        .setCallback(new FutureCallback() {

                            @Override
                            public void onCompleted(Exception e, Object response) {
                                // The result of write() is the target file, hence the cast.
                                // loadBackgrounds then dismisses the progress dialog and refreshes
                                // the grid.
                                onDownloaded(e, (File)response);
                            }
                            public void onDownloaded(Exception e, File result) {
                                loadBackgrounds();
                            }
                        });
            }
        } else if (backgroundPaths.get(position).startsWith("/storage")) {
            // The entry is read after the rebuild, so position must still point to the same item
            // in the new list.
            loadBackgrounds();
            AppSettings.selectedBgPath = backgroundPaths.get(position);
            if (!AppSettings.useApply)
                prefsEditor.commit();
            else
                prefsEditor.apply();
        } else {
            loadBackgrounds();
            AppSettings.selectedBgPath = backgroundPaths.get(position);
            if (!AppSettings.useApply)
                prefsEditor.commit();
            else
                prefsEditor.apply();
        }
        // This is only queued on the editor. ApplyClickListener2 and YesClickListener commit or
        // apply right after calling this method, and that write persists it.
        prefsEditor.putString("SelectedBgPath", AppSettings.selectedBgPath);
    }


    /**
     * Handles request 98, a gallery pick, and request 99, which reprocesses the temp photo in
     * place. Each decodes the image scaled for the screen, fixes its orientation, overwrites
     * DiyCustomActivity.tempPhotoFile as a quality-100 JPEG and starts PhotoCropActivity with code
     * 7. A result that is not RESULT_OK returns at once, and any other request code only logs a
     * warning.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 98) {
            Uri photo = data.getData();
            // The Uri permission is saved before the file path is resolved from the Uri.
            AppSettings.saveUriPermission(getContext(), photo);
            String selectedImagePath = AppSettings.getPathFromUri(getContext(), photo);

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image bounds into options. This lets inSampleSize
                // be computed against the screen width and the screen height minus 100 before the
                // real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, options);
                options.inSampleSize = AppSettings.calculateInSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);
                // Decode with inSampleSize
                options.inJustDecodeBounds = false;
                Bitmap bmp = DiyCustomActivity.fixOrientation(new File(selectedImagePath), BitmapFactory.decodeFile(selectedImagePath, options));
                // try-with-resources closes the stream even when compress fails, and any exception
                // skips the crop screen through the return below.
                try (FileOutputStream fOut = new FileOutputStream(DiyCustomActivity.tempPhotoFile)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Intent intent = new Intent(getContext(), PhotoCropActivity.class);
            intent.putExtra("flg", cropEnabled);
            startActivityForResult(intent, 7);
        } else if (requestCode == 99) {

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(DiyCustomActivity.tempPhotoFile.getAbsolutePath(), options);

                options.inSampleSize = AppSettings.calculateInSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);

                // Decode with inSampleSize
                options.inJustDecodeBounds = false;
                Bitmap bmp = DiyCustomActivity.fixOrientation(DiyCustomActivity.tempPhotoFile, BitmapFactory.decodeFile(DiyCustomActivity.tempPhotoFile.getAbsolutePath(), options));
                // Source and target are the same file; it was fully decoded above before this
                // overwrites it.
                try (FileOutputStream fOut = new FileOutputStream(DiyCustomActivity.tempPhotoFile)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Intent intent = new Intent(getContext(), PhotoCropActivity.class);
            intent.putExtra("flg", cropEnabled);
            startActivityForResult(intent, 7);
        } else {
            Log.w("msg", "Try Again !");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_background, null);

        activity = getActivity();
        adManager = new AdManager(getActivity());

        // Shared through DiyCustomActivity and set before any result can arrive, since both
        // onActivityResult branches read and write it.
        DiyCustomActivity.tempPhotoFile = new File(requireActivity().getFilesDir(), "temp_photo.jpeg"); // Temp File

        // Width tiers: below 480 gives 5 columns, 5 previews and item height 197; 480 to 699 gives
        // 5, 7 and 290; 700 and up gives 6, 12 and 430. A 720-wide screen takes the last tier.
        if (AppSettings.screenWidth < 480) {
            columnCount = 5;
            previewCount = 5;
            itemHeight = 197;
        } else if (AppSettings.screenWidth < 700) {
            columnCount = 5;
            previewCount = 7;
            itemHeight = 290;
        } else {
            columnCount = 6;
            previewCount = 12;
            itemHeight = 430;
        }

        // This single editor is shared by every listener, so values put by
        // one of them are written by whichever commit or apply runs next.
        prefs = activity.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        try {
            flowerAssets = listAssets("backgroundflower");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Same listing as in loadBackgrounds, but appended to the list created at declaration
        // rather than to a new one.
        for (String item : flowerAssets) {
            backgroundPaths.add("file:///android_asset/backgroundflower/" + item);
        }

        try {
            backgroundAssets = listAssets("background");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String item : backgroundAssets) {
            bundledBackgrounds.add("file:///android_asset/background/" + item);
        }

        AppSettings.giftThumbNames = listGiftThumbFiles();
        AppSettings.giftThemePaths = listGiftThemeFiles();
        backgroundPaths.addAll(AppSettings.giftThemePaths);

        AppSettings.loadSettings(activity);

        gridView = v.findViewById(R.id.gridView);
        adapter = new BackgroundAdapter();
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                showApplyDialog(position);
            }
        });

        pickButtonLayout = v.findViewById(R.id.pickButtonLayout);
        pickButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 (M), storage permissions are granted at run time; below that they
                // come with the install, so the picker opens straight away.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestStoragePermission();
                } else {
                    showPhotoPicker();
                }
            }
        });

        return v;
    }

    /**
     * Reads the outer backgroundPaths field on every call, so replacing that list and calling
     * notifyDataSetChanged is enough to refresh the grid.
     */
    public class BackgroundAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return backgroundPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return backgroundPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img, parent, false);
            }

            // Glide loads both asset URIs and storage paths, scaled to 500 by 500, with a
            // placeholder while loading. requireContext throws if the fragment is no longer
            // attached.
            Glide.with(requireContext())
                    .load(backgroundPaths.get(position))
                    .placeholder(R.drawable.pic)
                    .override(500, 500)
                    .into((ImageView) view.findViewById(R.id.imageView));
            return view;
        }
    }
}
