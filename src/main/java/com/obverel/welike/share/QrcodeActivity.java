/*
 * Shows the user's QR code in a bottom-anchored window and lets the user save it to the gallery.
 * onCreate sizes the window, asks for storage write permission and starts downloadFile, which
 * fetches the image through AuthClient and hands the response body to a DownloadFileTask. The
 * task's background step streams the body into myqrcode.png in the public Downloads folder through
 * saveToDisk, which reports (bytes read, total) pairs back through the same task. onPostExecute
 * then hides the progress views and loads that file into the ImageView, and the Save button copies
 * the shown bitmap into MediaStore through SavePNG.
 */
package com.obverel.welike.share;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class QrcodeActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "QrcodeActivity";

    Button btnSave;
    ImageView imageView;
    TextView txtProgressPercent;
    TextView tvClose;
    ProgressBar progressBar;

    /**
     * Assigned on the main thread when the QR response arrives. saveToDisk calls doProgress on
     * this field from the background thread, so it must be set before the task runs, which the
     * order in accept ensures.
     */
    DownloadFileTask downloadFileTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth(); //获取当前屏幕的宽
        int height = display.getHeight(); //获取当前屏幕的高

        final Window window = getWindow();
        float density = getResources().getDisplayMetrics().density;
        // 10 dp in pixels, rounded. For example, density 2.75 gives 28 px on each side.
        int margin = (int) (10 * density + 0.5f);
        View decor = window.getDecorView();
        decor.setPadding(margin, margin, margin, margin);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window fills the width and 80 percent of the screen height, anchored to the bottom;
        // a 2400 px tall screen gives a 1920 px window.
        params.height = (int) (height * 0.8);
        params.gravity = Gravity.BOTTOM;

        window.setAttributes(params);

        setContentView(R.layout.activity_qrcode);

        // This only opens the permission request; downloadFile below runs at once, without waiting
        // for the answer that reaches onRequestPermissionsResult.
        askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);

        txtProgressPercent = (TextView) findViewById(R.id.txtProgressPercent);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvClose = (TextView) findViewById(R.id.tvClose);
        imageView = (ImageView) findViewById(R.id.imageView);
        btnSave = (Button) findViewById(R.id.btnSave);
        // Close and Save both go through onClick in this class.
        tvClose.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        downloadFile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSave:
                // SavePNG shows its own toasts for a missing URI, an IOException and success; its
                // boolean result is dropped here.
                SavePNG(imageView);
                break;
            case R.id.tvClose:
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private void downloadFile() {

        // The request runs on the io scheduler. The result is observed on the main thread because
        // an AsyncTask has to be created and executed there. On error a line is printed, the
        // progress views are hidden and a failure toast is shown.
        AuthClient.getInstance().getQRCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody body) throws Exception {
                        Log.i("info", body.toString()); //输出二维码返回的流
                        // A new task is created for each response and stored in the field before
                        // execute, because saveToDisk publishes progress through that field.
                        downloadFileTask = new DownloadFileTask();
                        downloadFileTask.execute(body);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("downloadFilethrowable:" + throwable.toString());
                        txtProgressPercent.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Inserts a new image row in MediaStore with only the PNG MIME type set, opens an output
     * stream to the returned content URI and writes the ImageView's bitmap into it as PNG. Returns
     * false with no toast when nothing is shown yet, false with a toast when the insert gives no
     * URI or an IOException occurs, and true after the write and broadcast.
     */
    public boolean SavePNG(ImageView img) {
        try {
            Drawable drawable = img.getDrawable();
            if (drawable == null) {
                return false;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            Uri fileUri = img.getContext().getContentResolver().insert(imageUri, contentValues);

            if (fileUri == null){
                Toast.makeText(this, "fileUri == null", Toast.LENGTH_SHORT).show();
                return false;
            }

            // The finally block below closes the stream even when compress or flush throws; the
            // IOException then reaches the outer catch.
            OutputStream outputStream = img.getContext().getContentResolver().openOutputStream(fileUri);
            try {

            //从view中取得Drawable的数据，再将Drawable转换为Bitmap，不可以直接转换成Bitmap
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            Bitmap bmp = bmpDrawable.getBitmap();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            } finally {
                outputStream.close();
            }

            // Announces the new picture, with its content URI, to receivers of this action.
            img.getContext().sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", fileUri));
            Toast.makeText(this, "保存图片到相册完毕...", Toast.LENGTH_SHORT).show();
            return true;
        }catch (IOException e){
            Log.i("info", e.toString());
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Runs on the AsyncTask's background thread. Copies the body stream to filename in the public
     * Downloads folder in 4096-byte chunks, publishing (read, total) after each chunk. After a
     * full copy it publishes (100, 100) as a completion marker; an IOException during the copy
     * publishes (-1, -1) as a failure marker. Both streams are closed in finally, and an
     * IOException from closing is caught by the outer try.
     */
    private void saveToDisk(ResponseBody body, String filename) {

        try {

            File destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);

            InputStream is = null;
            OutputStream os = null;

            try {
                // contentLength is -1 when the length is unknown; onProgressUpdate then skips the
                // percentage because the total is not positive.
                long filesize = body.contentLength();
                int read = 0;

                is = body.byteStream();
                os = new FileOutputStream(destinationFile);

                byte[] data = new byte[4096];
                int count;

                Log.d(TAG, "File Size="+filesize);

                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                    // Example: after two full chunks of a 10000-byte body, read is 8192 and the
                    // pair (8192, 10000) becomes 81 percent in onProgressUpdate.
                    read += count;

                    Pair pairs = new Pair(read, filesize);
                    downloadFileTask.doProgress(pairs);

                    Log.d(TAG, "Progress: "+read+"/"+filesize+" >>>> " + (float) read/filesize);
                }

                os.flush();

                Log.d(TAG, destinationFile.getParent());
                // The (100, 100) pair gives 100 percent and triggers the success toast in
                // onProgressUpdate.
                Pair pairs = new Pair(100, 100L);
                downloadFileTask.doProgress(pairs);

            } catch (IOException e) {
                e.printStackTrace();
                // (-1, -1) skips the percentage, since the total is not positive, and triggers the
                // failure toast.
                Pair pairs = new Pair(-1, -1L);
                downloadFileTask.doProgress(pairs);
                Log.d(TAG, "Failed to save the file!");
            } finally {
                if (is != null) is.close();
                if (os != null) os.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to save the file!");
        }
    }

    /**
     * Takes the ResponseBody as input and publishes (bytes read, total) pairs; the String result
     * is always null.
     */
    private class DownloadFileTask extends AsyncTask<ResponseBody, Pair<Integer, Long>, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ResponseBody... urls) {
            // The file name must match the one onPostExecute loads from Downloads.
            saveToDisk(urls[0], "myqrcode.png");
            return null;
        }

        @Override
        protected void onProgressUpdate(Pair<Integer, Long>... progress) {

            Log.d("API123", progress[0].second + " ");

            // Pairs are published from the background thread but handled here on the main thread.
            if (progress[0].first == 100)
                Toast.makeText(getApplicationContext(), "File downloaded successfully", Toast.LENGTH_SHORT).show();

            if (progress[0].second > 0) {
                // Double division truncated to int: (3000, 4096) gives 73.24, shown as 73.
                int currentProgress = (int) ((double) progress[0].first / (double) progress[0].second * 100);
                progressBar.setProgress(currentProgress);
                txtProgressPercent.setText("Progress " + currentProgress + "%");
            }

            if (progress[0].first == -1) {
                Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * publishProgress is protected in AsyncTask, so this public wrapper lets the enclosing
         * activity's saveToDisk publish through the task.
         */
        public void doProgress(Pair<Integer, Long> value){
            publishProgress(value);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("onPostExecute result", result +" ");

            // Runs after doInBackground whether the copy succeeded or failed, and always points
            // the ImageView at the Downloads file.
            txtProgressPercent.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            File destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "myqrcode.png");

            Uri imageUri = Uri.fromFile(destinationFile);
            imageView.setImageURI(imageUri);
        }
    }

    /**
     * Requests the permission under requestCode when it is not granted; both rationale branches
     * make the same request, and the answer arrives in onRequestPermissionsResult.
     */
    private void askForPermission(String permission, Integer requestCode) {

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED)  {
            Toast.makeText(getApplicationContext(), "Permission was denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reads the current grant state of the first permission rather than grantResults. The
        // granted toast appears only for request code 101; an empty permissions array or a
        // permission that is not granted gives the denied toast for any code.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 101)

                Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }
}
