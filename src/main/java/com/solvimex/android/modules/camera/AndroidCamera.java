/*
 * Shows a live camera preview and takes a photo after autofocus completes. The photo is saved as a
 * JPEG, either as a randomly named file in app storage or as a new MediaStore image, and then
 * Priview is opened for confirmation. The surface callbacks control the camera: surfaceCreated
 * opens it, surfaceChanged sets orientation and starts preview plus an autofocus loop, and
 * surfaceDestroyed releases it. The takephoto flag set by the button turns the next autofocus
 * completion into a capture. Priview's answer then deletes the photo and finishes, deletes it and
 * keeps shooting, or returns its path to the caller.
 */
package com.solvimex.android.modules.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.solvimex.android.myappmarlybd.myapp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class AndroidCamera extends Activity implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    boolean previewing = false;
    LayoutInflater controlInflater = null;
    Button bt_Take_Photo;
    /**
     * Read from the launching intent and handed back unchanged under the Callback extra when a
     * photo is validated.
     */
    String photoCallback;
    final int RESULT_SAVEIMAGE = 0;
    /**
     * Chooses the storage target: true writes a file under getFilesDir(), false inserts into the
     * shared MediaStore images collection.
     */
    boolean privateFolder = false;
    /**
     * When true, a validated photo's path is returned through setResult; without it the activity
     * finishes with no result data set here.
     */
    boolean savephoto = true;

    /**
     * Set by the button and cleared right after takePicture. While it is false, each autofocus
     * completion simply starts another focus pass.
     */
    boolean takephoto = false;

    /**
     * Set in surfaceDestroyed before release so that an autofocus callback still in flight does
     * not use the released camera.
     */
    boolean cameraReleased = false;

    /**
     * Request code identifying the Priview round trip in onActivityResult.
     */
    static final int PHOTO_CAPTURE_PREVIEW = 16;

    /**
     * Rotation applied to the decoded JPEG before it is saved; surfaceChanged sets it from the
     * display rotation.
     */
    Matrix mtx;

    /**
     * Text form of the current display rotation, written in surfaceChanged and readable statically
     * from other classes.
     */
    public static String degree = "";
    public static int degrees;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.solvimex.android.myappmarlybd.R.layout.camera);

        mtx = new Matrix();

        // The launching intent must carry extras, because getExtras() is dereferenced directly. A
        // missing PrivateFolder value reads as false.
        Bundle extras = getIntent().getExtras();
        photoCallback = extras.getString("PhotoCallback");
        privateFolder = extras.getBoolean("PrivateFolder");

        getWindow().setFormat(PixelFormat.UNKNOWN);
        surfaceView = (SurfaceView) findViewById(com.solvimex.android.myappmarlybd.R.id.camerapreview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers are required for camera preview surfaces on older Android versions and are
        // ignored on newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        Button buttonTakePicture = (Button) findViewById(com.solvimex.android.myappmarlybd.R.id.takepicture);

        buttonTakePicture.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                takephoto = true;
                shootWithAutofocus();
            }
        });
    }

    // The picture is taken once autofocus completes
    public void shootWithAutofocus() {
        // Relies on camera having been opened in surfaceCreated; the capture itself happens in
        // onAutoFocus.
        camera.autoFocus(this);
    }


    /**
     * Creates the directory getFilesDir()/<myapp.APP_ID>/local if needed and returns a new file in
     * it, named by a random UUID with no extension.
     */
    File newPhotoFilePath() {
        final File path = new File(getFilesDir(), myapp.APP_ID + "/local");

        if (!path.exists()) {
            path.mkdirs();
        }

        final String imgName = UUID.randomUUID().toString();
        return new File(path, imgName);
    }


    Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {

        }
    };

    Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera cam) {

        }

    };

    /**
     * Receives the compressed image, saves it rotated, and opens the preview screen with where it
     * was stored.
     */
    Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera cam) {
            try {
                String imgPath;
                OutputStream imageFileOS;

                if (privateFolder) {
                    File imgFile = newPhotoFilePath();
                    imgPath = imgFile.getAbsolutePath();
                    imageFileOS = new FileOutputStream(imgFile);

                } else {
                    // Inserting empty ContentValues creates a new image row. imgPath then holds
                    // that content URI as a string rather than a file path, which is why Priview
                    // and removePhoto parse it back.
                    Uri uriTarget = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    imgPath = uriTarget.toString();
                    imageFileOS = getContentResolver().openOutputStream(uriTarget);
                }

                Bitmap myPicture = BitmapFactory.decodeByteArray(data, 0, data.length);

                int width = myPicture.getWidth();
                int hight = myPicture.getHeight();

                // Rotates the full-size bitmap by mtx with filtering. In portrait (ROTATION_0) the
                // matrix is 90°, so a 640×480 capture is saved as 480×640.
                Bitmap rotatedBMP = Bitmap.createBitmap(myPicture, 0, 0, width, hight, mtx, true);

                // Quality 100 re-encodes at maximum JPEG quality.
                rotatedBMP.compress(Bitmap.CompressFormat.JPEG, 100, imageFileOS);
                imageFileOS.flush();
                imageFileOS.close();

                // The path and the storage flag travel to Priview so that its result can say which
                // photo to delete or return.
                Intent callPreiview = new Intent(AndroidCamera.this, Priview.class);
                callPreiview.putExtra("ImagePath", imgPath);
                callPreiview.putExtra("PrivateFolder", privateFolder);

                startActivityForResult(callPreiview, PHOTO_CAPTURE_PREVIEW);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Preview stops after a picture is taken, so it is restarted here, even when saving
            // failed. This keeps the screen live for a retry.
            camera.startPreview();


        }
    };

    /**
     * path is a file path when privatefold is true; otherwise it is a content URI string produced
     * by the MediaStore insert.
     */
    void removePhoto(String path, boolean privatefold) {
        if (privatefold) {
            File photof = new File(path);
            photof.delete();

        } else {
            getContentResolver().delete(Uri.parse(path), null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Priview reports every choice, including the back key, with RESULT_OK, so other result
        // codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_CAPTURE_PREVIEW) {
                // Defaults to 0 when the extra is absent, which matches none of the three button
                // codes, so nothing happens.
                int tempButton = data.getIntExtra("Result", 0);
                if (tempButton == Priview.SELECT_BUTTON_CANCEL) {
                    String uri = data.getExtras().getString("ImagePath");
                    boolean priv = data.getExtras().getBoolean("PrivateFolder");

                    removePhoto(uri, priv);

                    finish();
                }
                // Retry discards the photo but keeps the activity open; preview was already
                // restarted after capture, so the button can be pressed again.
                if (tempButton == Priview.SELECT_BUTTON_RETRY) {
                    String uri = data.getExtras().getString("ImagePath");
                    boolean priv = data.getExtras().getBoolean("PrivateFolder");

                    removePhoto(uri, priv);
                }

                if (tempButton == Priview.SELECT_BUTTON_VALIDATE) {
                    String imgpath = data.getExtras().getString("ImagePath");

                    if (savephoto) {
                        // Reuses the launching intent as the result, so the caller also receives
                        // its original extras, such as PrivateFolder, alongside the new ones.
                        Intent dataToSend = getIntent();
                        dataToSend.putExtra("ImagePath", imgpath);
                        dataToSend.putExtra("Callback", photoCallback);
                        dataToSend.putExtra("SavePhoto", savephoto);

                        setResult(RESULT_OK, dataToSend);
                    }

                    finish();
                }
            }
        }
    }

    /**
     * Forms a focus loop: the success value is ignored, so a pending capture fires whether or not
     * focus locked. Otherwise the method waits 200 ms and starts focusing again.
     */
    public void onAutoFocus(boolean success, Camera camera) {

        if (!cameraReleased) {
            if (takephoto) {
                camera.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
                takephoto = false;
            } else {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {

                }
                camera.autoFocus(this);
            }


        }
    }

    Camera camera;

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Preview must be stopped before the orientation and display are reconfigured; it is
        // restarted below.
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Match the preview and the saved picture to the display rotation
        if (display.getRotation() == Surface.ROTATION_0) {
            camera.setDisplayOrientation(90);
            mtx.setRotate(90);
            // degree records the display rotation, not the angle applied, e.g. "0" while the image
            // is rotated by 90.
            degree = "0";
        }

        if (display.getRotation() == Surface.ROTATION_90) {
            camera.setDisplayOrientation(0);
            mtx.setRotate(0);
            degree = "90";

        }
        if (display.getRotation() == Surface.ROTATION_180) {
            camera.setDisplayOrientation(270);
            mtx.setRotate(270);
            degree = "180";

        }
        if (display.getRotation() == Surface.ROTATION_270) {
            camera.setDisplayOrientation(180);

            mtx.setRotate(180);
            degree = "270";

        }

        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();

                // This first autoFocus call starts the loop in onAutoFocus. previewing stays false
                // if setPreviewDisplay throws, because the exception is swallowed.
                camera.autoFocus(this);
                previewing = true;
            } catch (IOException e) {

            }
        }

    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() opens the first back-facing camera.
        camera = Camera.open();
        cameraReleased = false;


    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
        // The flag is raised before release so that onAutoFocus stops issuing camera calls.
        cameraReleased = true;
        camera.release();
        camera = null;
        previewing = false;
    }

    /**
     * Custom view whose onDraw paints a black 20×20 X in its top-left corner.
     */
    private class DrawCameraRect extends View {

        Paint paint = new Paint();

        public DrawCameraRect(Context context) {

            super(context);
            paint.setColor(Color.BLACK);
        }

        public void onDraw(Canvas canvas) {
            canvas.drawLine(0, 0, 20, 20, paint);
            canvas.drawLine(20, 0, 0, 20, paint);

        }

    }

    DrawCameraRect drawCameraRect;
}
