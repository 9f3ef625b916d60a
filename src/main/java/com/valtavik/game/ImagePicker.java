/*
 * Lets Lua pick an image from the gallery or camera, resize it or crop it to a square, and fetch
 * it as compressed bytes. startPick records the target size and format and starts the chosen
 * request through the activity. onActivityResult, called back through the IntentRequestHandler
 * interface, decodes and sizes the image, compresses it into outputStream, then sends
 * IMAGE_PICKER_DONE or IMAGE_PICKER_CANCELED. targetSize, outputFormat and the stream are shared
 * between the two halves, so each new pick overwrites the previous result.
 */
package com.valtavik.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.tao.texaspoker2.AppActivity;
import com.tao.texaspoker2.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

@SuppressLint("FloatMath")
public class ImagePicker implements AppActivity.IntentRequestHandler {

    /**
     * Request codes passed with requestIntent and checked again in onActivityResult.
     */
    public static final int IntentRequestPhotoLibrary = 1;
    public static final int IntentRequestCapureImage = 2;
    /**
     * An OK result with this code loads no image here and ends as IMAGE_PICKER_CANCELED.
     */
    public static final int IntentRequestChinaTelcomPay = 3;
    /**
     * Longest side of the output when above 192, square edge when 192 or below; -1 keeps the
     * decoded image at its own size.
     */
    private int targetSize;
    /**
     * Initial capacity of outputStream, doubled each time compression throws
     * IndexOutOfBoundsException.
     */
    private int curBufferSize = 65536;
    private CompressFormat outputFormat = CompressFormat.PNG;
    private ByteArrayOutputStream outputStream = new ByteArrayOutputStream(curBufferSize);

    /**
     * Returns false only for a too-small size or when no source remains; true means a request or a
     * chooser was posted, not that an image was picked.
     */
    public boolean startPick(boolean photoLibrary, boolean capture, int outputSize, boolean isPng, boolean isJpg) {
        targetSize = outputSize;
        // -1 is the only value below 8 that is allowed, and it means no resizing.
        if (targetSize < 8 && targetSize != -1) {
            Log.w("ImagePicker", "Too small image size " + targetSize + ", can't pick!");
            return false;
        }

        // Without a camera the capture source is dropped, which can leave only the library or no
        // source at all.
        if (capture && !checkCameraHardware(AppActivity.context)) {
            Log.w("ImagePicker", "No camera in this device!");
            capture = false;
        }

        // Only isJpg decides the format; every other combination gives PNG.
        if(isJpg)
            outputFormat = CompressFormat.JPEG;
        else
            outputFormat = CompressFormat.PNG;


        // A chooser is shown only when both sources are available. With a single source, that
        // source's request starts at once, as the chooser's item for it would.
        final DialogInterface.OnClickListener onPick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            switch (which) {
                                // Item indices follow the str array below: 0 photo, 1 camera, 2
                                // cancel.
                                case 0: {
                                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    if (intent != null)
                                        AppActivity.activity.requestIntent(intent,IntentRequestPhotoLibrary,ImagePicker.this);

                                    break;
                                }
                                case 1: {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // For targets above 192 the camera writes its full image to
                                    // the file path. For smaller targets no output file is given,
                                    // so the camera returns only a small bitmap in the result's
                                    // data extra.
                                    if (targetSize > 192) {
                                        File imageFile = new File(getCapureImageFilePath());
                                        Uri imageFileUri = Uri.fromFile(imageFile);

                                        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageFileUri);
                                    }

                                    if (intent != null)
                                        AppActivity.activity.requestIntent(intent,IntentRequestCapureImage,ImagePicker.this);

                                    break;
                                }
                                case 2:
                                    GameEvent.send(GameEvent.IMAGE_PICKER_CANCELED);
                                    break;
                                default:
                                    break;
                            } // end switch(which)
                        }  // end onClick
                    };
        if (photoLibrary && capture) {
            String[] str = { AppActivity.context.getResources().getString(R.string.photo),
                    AppActivity.context.getResources().getString(R.string.camera),
                    AppActivity.context.getResources().getString(R.string.cancel)};

            final AlertDialog.Builder dlg = new AlertDialog.Builder(
                    AppActivity.activity)
                    .setTitle(R.string.choose)
                    .setItems(str, onPick);// end dlg.setItems(...)
            // Not cancelable, so the dialog closes only through one of its three items.
            dlg.setCancelable(false);

            AppActivity.activity.getHandler().post(new Runnable(){
                public void run(){
                    dlg.show();
                }
            });
        } else if (!photoLibrary && !capture) {
            return false;
        } else {
            final int which = photoLibrary ? 0 : 1;
            AppActivity.activity.getHandler().post(new Runnable(){
                public void run(){
                    onPick.onClick(null, which);
                }
            });
        }
        return true;
    }

    /**
     * Camera output path, fixed on first use and reused, so the path sent with the capture request
     * is the one read back in onActivityResult.
     */
    static public String pathtmpPic = null;

    public byte[] getImageData() {
        //return byte[] from outputstream
        Log.e("ImagerPoker", "" + outputStream.size());
        // Returns a new array with the bytes of the last compression; the stream is reset when the
        // next compression starts.
        return outputStream.toByteArray();
    }

    // Check if this device has a camera
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * With external storage mounted, the path is under an Images folder there, which is created if
     * absent; otherwise a fixed temp.jpg in the app cache directory is returned and not cached.
     */
    private String getCapureImageFilePath() {
        String path = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            File  fileDir = new File(Environment.getExternalStorageDirectory()+ "/Images");
            if(!fileDir.exists())
                fileDir.mkdir();

            if(pathtmpPic == null)
                pathtmpPic = Environment.getExternalStorageDirectory()+ "/Images/cameraImg" + String.valueOf(System.currentTimeMillis()) + ".jpg";


            Log.w("getCapureImageFilePath",pathtmpPic);

            path = pathtmpPic;
        }else{
            path = AppActivity.context.getCacheDir().getAbsolutePath()
                    + "/temp.jpg";
        }
        return path;
    }
    //读入图片，根据Path读入。

    private Bitmap loadFromFile(String srcFilePath) {
        // Decodes in two passes: the first reads only the dimensions, the second decodes with a
        // subsample factor when targetSize is set.
        Options bmpFactoryOptions = new Options();
        if (targetSize != -1) {
            bmpFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcFilePath, bmpFactoryOptions);

            //真实大小/目标大小， 取最大
            int heightRatio = (int) Math.ceil((float) bmpFactoryOptions.outHeight / targetSize);
            int widthRatio = (int) Math.ceil((float) bmpFactoryOptions.outWidth / targetSize);

            // Subsampling applies only when both sides exceed the target, and it uses the larger
            // ratio. Example: 4000x3000 with target 500 gives widthRatio 8 and heightRatio 6, so
            // inSampleSize is 8, for about 500x375. An image of 1000x400 gives 2 and 1, so it is
            // decoded at full size and scaled later.
            if (heightRatio > 1 && widthRatio > 1) {
                if (heightRatio > widthRatio) {
                    bmpFactoryOptions.inSampleSize = heightRatio;
                } else {
                    bmpFactoryOptions.inSampleSize = widthRatio;
                }
            }
        }

        bmpFactoryOptions.inJustDecodeBounds = false;
        // Returns null when the file is missing or cannot be decoded, which onActivityResult ends
        // as a cancel.
        Bitmap bitmap = BitmapFactory.decodeFile(srcFilePath, bmpFactoryOptions);

        return bitmap;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result other than RESULT_OK, such as the user backing out, ends the pick as
        // cancelled.
        if (resultCode != Activity.RESULT_OK) {
            GameEvent.send(GameEvent.IMAGE_PICKER_CANCELED);
        } else {
            Bitmap bitmap = null;
            if (requestCode == IntentRequestCapureImage) {
                // The bitmap in the data extra comes first; the file written through EXTRA_OUTPUT
                // is read only when no bitmap came back.
                if (data != null && data.getExtras() != null)
                    bitmap = (Bitmap) data.getExtras().get("data");
                if (bitmap == null)
                    bitmap = loadFromFile(getCapureImageFilePath());
            } else if (requestCode == IntentRequestPhotoLibrary) {
                if(data != null && data.getData() != null){
                    Uri selectedImage = data.getData();
                    // The gallery returns a content URI, so the file path is looked up in the
                    // MediaStore DATA column and the image is decoded from disk.
                    Cursor c = AppActivity.activity.getContentResolver().query(selectedImage,new String[] {MediaStore.Images.Media.DATA},null,null,null);
                    String srcPath;
                    if (c != null) {
                        // The file path is the only column that the query asks for.
                        try {
                            c.moveToFirst();
                            srcPath = c.getString(0);
                        } finally {
                            c.close();
                        }

                        bitmap = loadFromFile(srcPath);

                    }
                }
            }

            if (bitmap != null) {
                if (targetSize != -1) {
                    // free crop
                    int h = 0, w = 0;
                    // Above 192, the image is scaled so its longer side equals targetSize, keeping
                    // the aspect ratio and never enlarging. Example: 1600x1200 with target 800
                    // gives 800x600. A square image takes the height branch.
                    if (targetSize > 192) {
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            if (bitmap.getWidth() > targetSize) {
                                w = targetSize;
                                h = (bitmap.getHeight() * w / bitmap.getWidth());
                            } else {
                                w = bitmap.getWidth();
                                h = bitmap.getHeight();
                            }
                        } else {
                            if (bitmap.getHeight() > targetSize) {
                                h = targetSize;
                                w = (bitmap.getWidth() * h / bitmap.getHeight());
                            } else {
                                w = bitmap.getWidth();
                                h = bitmap.getHeight();
                            }
                        }
                        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    } else {
                        // At 192 or below, the image is cropped to a centred square and then
                        // scaled to targetSize on both sides. Example: 300x200 gives x = 50 and a
                        // side of 200, then 128x128 for a target of 128.
                        if (bitmap.getWidth() != bitmap.getHeight()) {
                            int x = 0, y = 0, widthLength = 0;
                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                x = (bitmap.getWidth() - bitmap.getHeight()) / 2;
                                widthLength = bitmap.getHeight();
                            } else {
                                y = (bitmap.getHeight() - bitmap.getWidth()) / 2;
                                widthLength = bitmap.getWidth();
                            }
                            bitmap = Bitmap.createBitmap(bitmap, x, y, widthLength, widthLength);
                        }
                        bitmap = Bitmap.createScaledBitmap(bitmap, targetSize, targetSize, true);
                    }
                }

                // Retries until compression succeeds. Each IndexOutOfBoundsException doubles
                // curBufferSize (65536, then 131072, and so on) and replaces the stream, and the
                // larger capacity is kept for later picks.
                while (true) {
                    try {
                        outputStream.reset();
                        bitmap.compress(outputFormat, 100 /*ignored for PNG*/, outputStream);
                        Log.i("data==size", "" + outputStream.size());

                        break;
                    } catch (IndexOutOfBoundsException e) {
                        curBufferSize = curBufferSize * 2;
                        Log.w("dsgdgsd", "Buffer is not enough, resize to " + curBufferSize);
                        outputStream = new ByteArrayOutputStream(curBufferSize);
                    }
                }
                // When this event is sent, the compressed bytes are already in outputStream for
                // getImageData.
                GameEvent.send(GameEvent.IMAGE_PICKER_DONE);
            } else {
                // No image could be loaded, so the pick ends as a cancel rather than leaving Lua waiting.
                GameEvent.send(GameEvent.IMAGE_PICKER_CANCELED);
            }
        }
    }
}
