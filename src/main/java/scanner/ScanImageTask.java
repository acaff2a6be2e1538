/*
 * Reads the photo file named at construction on a background thread, sends its bytes in one POST
 * and decodes the reply as UTF-8. onPostExecute then hands that text to the callback on the main
 * thread. The arguments given to execute are never read.
 */
package scanner;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvetix.cameracalculator.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the text of a photo: POSTs the image file's bytes to the OCR service at R.string.ocr_url
 * and hands the reply, trimmed, to the callback. When the file or the service can't be read, the
 * callback gets an empty text.
 */
public class ScanImageTask extends AsyncTask<byte[], Void, String> {

    private final ScanResultCallback callback;
    private final String fileName;
    private final String serviceUrl;

    public ScanImageTask(ScanResultCallback callback, String fileName, Context context) {
        this.callback = callback;
        this.fileName = fileName;
        // Resolved once here, so the background thread needs no Context.
        this.serviceUrl = context.getString(R.string.ocr_url);
    }

    @Override
    protected String doInBackground(byte[]... unused) {
        try {
            byte[] image;
            // The file is read whole before any connection opens, so a missing file fails, and
            // gives the empty text, without a request being made.
            try (InputStream in = new FileInputStream(fileName)) {
                image = readAll(in);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
            connection.setRequestMethod("POST");
            // Required before getOutputStream, which otherwise refuses to write a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(image);
            }
            // For an HTTP error status getInputStream throws an IOException, so such replies also
            // end in the empty text below.
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8).trim();
            }
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String text) {
        callback.onScanResult(text);
    }

    /**
     * Copies the stream in 8192-byte chunks until read returns -1; an empty stream gives an empty
     * array. The stream is closed by the callers' try blocks, not here.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }
}
