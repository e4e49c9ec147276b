/*
 * Shows a grid of background thumbnails and applies the one the user confirms. The grid's list
 * holds the bundled "backgroundblank" assets followed by full paths of files in the app's external
 * giftheme folder. A tap opens a confirmation dialog whose Apply button runs ApplyClickListener,
 * which calls applyBackground. applyBackground sets the background flags, records the selected
 * path and rebuilds the list through loadBackgroundList, which also dismisses its progress dialog.
 * State is shared through static AppSettings fields and one prefsEditor used by the click
 * listeners. onActivityResult shrinks a picked or camera photo into a temp file and opens the crop
 * screen.
 */
package theme.background;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.TemplateView;
import com.ikeyboard.theme.Siberian.husky.keyboard.R;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.DiyCustomActivity;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.PhotoCropActivity;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.CustomTextView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import ads.AdManager;
import settings.AppSettings;
import template.TemplateStyle;

public class BackgroundFragment extends Fragment {
    AdManager adManager;
    BackgroundAdapter backgroundAdapter;
    /**
     * File names from the "background" asset folder, relative to that folder; they feed only
     * bundledBackgrounds.
     */
    String[] backgroundAssets;
    /**
     * Grid sizing values, chosen from AppSettings.screenWidth in onCreateView.
     */
    int itemHeight;
    /**
     * File names from the "backgroundblank" asset folder; they become the first grid entries.
     */
    String[] blankAssets;
    Activity activity;
    int numColumn;
    /**
     * When false, the apply paths hand the chosen value back to the activity through setResult
     * with a "selected" extra.
     */
    boolean returnsResult;
    /**
     * Shared by this fragment and the dialog listeners. Put calls only stage values, which reach
     * storage at the next apply or commit.
     */
    SharedPreferences.Editor prefsEditor;

    SharedPreferences prefs;
    /**
     * Created anew by each applyBackground call and dismissed in loadBackgroundList, so
     * loadBackgroundList needs one to exist.
     */
    ProgressDialog progressDialog;
    int totSpacing;
    private int retryCount = 0;

    // Full paths of the backgrounds stored in the app's external "giftheme" folder
    private ArrayList<String> listGiftThemeFiles(){
        ArrayList <String> result = new ArrayList<>();
        // Each entry is the full path (directory string plus file name), unlike
        // listGiftThumbFiles, which keeps bare names. On devices where external storage sits under
        // /storage, these entries match the "/storage" test in applyBackground.
        String path = Environment.getExternalStorageDirectory() + "/Android/data/"+ requireContext().getPackageName()+"/giftheme/";
        File f = new File(path);
        // listFiles returns null when the folder does not exist or cannot be read, which leaves
        // the result empty.
        if (f.listFiles() != null)
        for (File file : f.listFiles()) {
            result.add(path + file.getName());
        }
        return result;
    }
    /**
     * Bare file names of the gifthumb folder, later stored in AppSettings.giftThumbNames; empty
     * when the folder is missing.
     */
    @SuppressLint({"UseRequireInsteadOfGet", "UnknownNullness"})
    private ArrayList<String> listGiftThumbFiles(){
        ArrayList <String> result = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory() + "/Android/data/"+ requireContext().getPackageName()+"/gifthumb/";
        File f = new File(path);
        if (f.listFiles() != null)
        for (File file : f.listFiles()) {
            result.add(file.getName());
        }

        return result;
    }
    /**
     * Returns names relative to dir, not paths, so callers prepend the asset URI prefix
     * themselves.
     */
    private String[] listAssetFiles(String dir) throws IOException {
        return activity.getAssets().list(dir);

    }

    /**
     * Set by the download branch of applyBackground. fName is the last path segment of the entry,
     * bgfileName is that name without its extension, and writeTo is the target file from
     * preparePngFile.
     */
    String bgfileName ;
    String fName;
    File writeTo;
    /**
     * Rebuilds the grid's list from assets and disk, dismisses progressDialog and refreshes the
     * adapter. It is called from applyBackground, either directly or from the download callback.
     */
    public void loadBackgroundList(){

        // A new list replaces the old one. The adapter reads this field on every call, so it sees
        // the new list after notifyDataSetChanged.
        backgroundThumbnails = new ArrayList<>();
        AppSettings.giftThumbNames = new ArrayList<>();
        AppSettings.giftThemePaths = new ArrayList<>();
        try {
            blankAssets = listAssetFiles("backgroundblank");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String eachLocalBackground : blankAssets) {
            String thumb = "file:///android_asset/backgroundblank/" + eachLocalBackground;
            backgroundThumbnails.add(thumb);
        }
        try {
            backgroundAssets = listAssetFiles("background");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String eachLocalBackground : backgroundAssets) {
            String thumb = "file:///android_asset/background/" + eachLocalBackground;
            // The "background" asset folder goes only into bundledBackgrounds, which the
            // adapter does not show.
            bundledBackgrounds.add(thumb);
        }
        // Order fixes the positions: blank assets come first, then giftheme paths. With 3 blank
        // assets and 2 giftheme files, position 3 is the first giftheme file.
        AppSettings.giftThumbNames = listGiftThumbFiles();
        AppSettings.giftThemePaths = listGiftThemeFiles();
        backgroundThumbnails.addAll(AppSettings.giftThemePaths);
        progressDialog.dismiss();
        backgroundAdapter.notifyDataSetChanged();
    }

     /**
      * Backs the grid; a grid position is an index into this list, and applyBackground reads the
      * same index.
      */
     ArrayList<String> backgroundThumbnails = new ArrayList<>();
     ArrayList<String> bundledBackgrounds = new ArrayList<>();


    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onStart()
    {
        super.onStart();

    }


    /**
     * position indexes backgroundThumbnails. The progress dialog shown here is dismissed by
     * loadBackgroundList. On the download path that happens only after the download callback
     * fires.
     */
    public  void applyBackground(int position){

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Switches to a static background: isBgOn on and isGifOn off, both in memory and in the
        // staged preferences.
        AppSettings.isBgOn = true;
        AppSettings.isGifOn =false;
        prefsEditor.putBoolean("isBgOn",true);
        prefsEditor.putBoolean("isGifOn",false);
        // apply() updates memory at once and writes to disk in the background; commit() writes
        // synchronously.
        if (AppSettings.useApply) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }
        if(backgroundThumbnails.get(position).startsWith("http")){

            // File is used only to take the last path segment. For an entry ending in
            // "/bg/rose.png", fName is "rose.png" and bgfileName is "rose". If the first dot is
            // missing or is the first character, bgfileName keeps its earlier value.
            File png = new File(backgroundThumbnails.get(position));
            fName = png.getName();
            if (fName.indexOf(".") > 0)
                bgfileName = fName.substring(0, fName.lastIndexOf("."));
            String filePath;
            // Without storage permission nothing is downloaded, and selectedBgPath is not updated
            // on this branch.
            if (AppSettings.hasStoragePermission(activity)) {
                // preparePngFile builds its file name from bgfileName, so it must run after
                // bgfileName is set.
                AppSettings.downloadFile = preparePngFile();
                filePath = Environment.getExternalStorageDirectory() + "/Android/data/"+ requireContext().getPackageName()+"/giftheme/" + bgfileName + ".png";
                // The path is recorded before the download starts, so the staged SelectedBgPath
                // names the file while it is still being written.
                AppSettings.selectedBgPath = filePath;
                AppSettings.selectedBgName = bgfileName + ".png";

                // Ion writes the response body to downloadFile and calls back when done. The
                // callback reloads the list whether or not e is set.
                Ion.with(requireContext()).load("http://themes.example/app/assets/android/hindikeyboard/bg/" + bgfileName + ".png").write(AppSettings.downloadFile).setCallback(new FutureCallback() {
                    @Override
                    public void onCompleted(Exception e, Object result) {
                        onFileResult(e, (File) result);
                    }

                    // Reloads the list once the download has finished
                    public void onFileResult(Exception e, File result) {
                        loadBackgroundList();
                    }
                });
            }

        } else{
            if(backgroundThumbnails.get(position).startsWith("/storage") ){
                // The list is reloaded before position is read, so the path comes from the rebuilt
                // list. The rebuild uses the same order unless the giftheme folder changed.
                loadBackgroundList();
                AppSettings.selectedBgPath = backgroundThumbnails.get(position);
                if (AppSettings.useApply) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }
            }else {
                // Asset entries take the same steps: reload the list, then read position from the
                // rebuilt list.
                loadBackgroundList();
                AppSettings.selectedBgPath = backgroundThumbnails.get(position);
                if (AppSettings.useApply) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }
            }
        }
        // Only staged here. It reaches storage at the caller's following apply or commit, as in
        // ApplyClickListener and PositiveClickListener.
        prefsEditor.putString("SelectedBgPath", AppSettings.selectedBgPath);

    }

    /**
     * Creates the giftheme folder when needed and returns the file giftheme/<bgfileName>.png,
     * which is also kept in writeTo.
     */
    private File preparePngFile(){
        File filepath = new File(Environment.getExternalStorageDirectory(),
                "/Android/data/"+ requireContext().getPackageName()+"/giftheme");
        if (!filepath.exists()) {
            filepath.mkdirs();
        }
        writeTo = new File(filepath.getPath()
                + File.separator + bgfileName + ".png");
        return writeTo;
    }

    /**
     * Shows the non-cancelable Apply/Cancel dialog for a grid position; only its two buttons close
     * it.
     */
    public void showApplyDialog(final int position) {

        Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView, so keep this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.new_theme_dialog);
        dialog.setCancelable(false);
        CustomTextView applyText = dialog.findViewById(R.id.txt_apply);
        applyText.setText("Apply This Background ?");
        dialog.show();
        // The native ad is drawn into the dialog's template view on a white background.
        TemplateStyle style = new TemplateStyle.Builder().withBackground(new ColorDrawable(Color.WHITE)).build();

        TemplateView templateView = dialog.findViewById(R.id.my_native_template);
        AdManager.loadNativeAd(getContext(),style,templateView);

        // Cancel closes the dialog, then loads and shows an interstitial, the same ending as
        // Apply.
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                adManager.loadInterstitial();
                adManager.showInterstitial(getActivity());

            }
        });
        // Apply receives the position and this dialog so that ApplyClickListener can dismiss it.
        dialog.findViewById(R.id.btn_apply).setOnClickListener(new ApplyClickListener(this, position, dialog));
    }

     GridView gridView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.background_fragment, null);

        activity = getActivity();
        adManager = new AdManager(getActivity());
        // Shared temp file in internal storage. Both pick and camera results in onActivityResult overwrite it
        // before launching the crop screen.
        DiyCustomActivity.tempPhotoFile = new File(requireActivity().getFilesDir(), "temp_photo" + ".jpeg");

            // Picks column count, spacing and item height by screen width. Below 480 gives 5
            // columns and height 197, below 700 gives 7 and 290, and anything else gives 12 and
            // 430; a width of 600 takes the middle case.
            if(AppSettings.screenWidth < 480 ){
                numColumn = 5;
                totSpacing =5;
                itemHeight = 197;
            }else if(AppSettings.screenWidth < 700){
                numColumn = 7;
                totSpacing=5;
                itemHeight = 290;
            }else{
                numColumn = 12;
                totSpacing=6;
                itemHeight = 430;
            }

        // Opens the app's preferences and creates the single editor that all later put calls go
        // through.
        prefs = activity.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The list is built inline here instead of through loadBackgroundList, which calls dismiss
        // on progressDialog, still null at this point.
        try {
            blankAssets = listAssetFiles("backgroundblank");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String eachLocalBackground : blankAssets) {
            String thumb = "file:///android_asset/backgroundblank/" + eachLocalBackground;
            backgroundThumbnails.add(thumb);
        }
        try {
            backgroundAssets = listAssetFiles("background");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String eachLocalBackground : backgroundAssets) {
            String thumb = "file:///android_asset/background/" + eachLocalBackground;
            bundledBackgrounds.add(thumb);
        }
        AppSettings.giftThumbNames = listGiftThumbFiles();
        AppSettings.giftThemePaths =listGiftThemeFiles();
        backgroundThumbnails.addAll(AppSettings.giftThemePaths);
        AppSettings.loadSettings(activity);
        gridView = rootView.findViewById(R.id.background_list_grid_view);
        backgroundAdapter = new BackgroundAdapter();
        gridView.setAdapter(backgroundAdapter);
        // A tap only opens the confirmation dialog; nothing is applied until its Apply button is
        // pressed.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               showApplyDialog(position);
            }
        });


        return rootView;
    }

    public class BackgroundAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return backgroundThumbnails.size();
        }

        @Override
        public Object getItem(int position) {
            return backgroundThumbnails.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the positions themselves.
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled item view when the grid passes one; only the image is rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.background_grid_item, parent, false);
            }

            // Glide loads both the asset URIs and the plain file paths in the list, shows the
            // placeholder while loading and sizes the image to 500 by 500 pixels.
            Glide.with(requireContext()).load(backgroundThumbnails.get(position)).placeholder(R.drawable.j908p)
                    .override(500, 500).into((ImageView) convertView.findViewById(R.id.thumbnail));
            return convertView;
        }
    }
    /**
     * 98 and 99 are the picked-image and camera results handled below; 7 is the crop screen
     * started from both.
     */
    private static final int SELECT_IMAGE_CROP = 98;
    private static final int REQUEST_CAMERA_CROP = 99;
    private static final int REQUEST_CROP = 7;
    /**
     * Passed to the crop screen as the "flg" extra; nothing in this class sets it to true.
     */
    boolean cropEnabled = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Picked image: keeps the URI permission, resolves a file path and shrinks the image into
        // tempPhotoFile.
        if (requestCode == SELECT_IMAGE_CROP) {
            Uri imageUri = data.getData();
            AppSettings.saveUriPermission(getContext(), imageUri);
            String imagePath = AppSettings.getPathFromUri(getContext(), imageUri);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Two-pass decode. The first pass reads only the image size into options, which
                // calculateInSampleSize compares against screenWidth by screenHeight minus 100;
                // the second pass decodes the reduced bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                options.inSampleSize = AppSettings.calculateInSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);
                options.inJustDecodeBounds = false;
                File photoFile = new File(imagePath);
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                bitmap = DiyCustomActivity.fixOrientation(photoFile, bitmap);
                // Writes the result as JPEG at quality 100 over the shared temp file the crop
                // screen is opened after. try-with-resources closes the stream.
                try (FileOutputStream outputStream = new FileOutputStream(DiyCustomActivity.tempPhotoFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                }
            } catch (Exception e) {
                // Any failure in decoding or writing ends here, so the crop screen is not opened.
                e.printStackTrace();
                return;
            }

            Intent intent = new Intent(getContext(), PhotoCropActivity.class);
            intent.putExtra("flg", cropEnabled);
            startActivityForResult(intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CAMERA_CROP) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(DiyCustomActivity.tempPhotoFile.getAbsolutePath(), options);
                options.inSampleSize = AppSettings.calculateInSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);
                options.inJustDecodeBounds = false;
                Bitmap myBitmap = BitmapFactory.decodeFile(DiyCustomActivity.tempPhotoFile.getAbsolutePath(), options);
                myBitmap = DiyCustomActivity.fixOrientation(DiyCustomActivity.tempPhotoFile, myBitmap);
                try (FileOutputStream outputStream = new FileOutputStream(DiyCustomActivity.tempPhotoFile)) {
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            Intent intent = new Intent(getContext(), PhotoCropActivity.class);
            intent.putExtra("flg", cropEnabled);
            startActivityForResult(intent, REQUEST_CROP);
        } else {
            // Any other request code, including REQUEST_CROP coming back, only logs a warning.
            Log.w("msg", "Try Again !");
        }
    }
}
