package live.app.angjoy.com.lingganlp.model;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoUploader {

    /** 服务器上接收文件的处理页面 */
    private String url;
    private RandomAccessFile file;
    /** 文件长度 **/
    private long fileLength;
    /** 是否上传失败 **/
    private boolean failed;

    private String message;

    private UploadListener listener = null;

    /**
     * @param url    服务端地址
     * @param uploadFile  待上传的文件
     */
    public VideoUploader(String url, File uploadFile) {
        if (uploadFile == null) {
            throw new NullPointerException("uploadFile is null");
        }
        // Throws Error, not an exception, when the path is missing or is not a regular file.
        if (!uploadFile.exists() || !uploadFile.isFile()) {
            throw new Error("uploadFile:" + uploadFile.getAbsoluteFile() + " error");
        }

        this.url = url;
        try {
            this.file = new RandomAccessFile(uploadFile.getAbsoluteFile(), "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        this.fileLength = uploadFile.length();
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    // 启动上传
    public void start() {
        if (this.listener != null) {
            this.listener.onStart();
        }
        upload();
    }

    /** 向服务端传送整个文件数据 **/
    private void upload() {

        // Locks on the uploader, so concurrent start() calls on one instance run one after
        // another.
        synchronized (this) {

            failed = false;
            HttpURLConnection httpUrlConnection = null;
            DataOutputStream dos = null;
            StringBuffer sb = null;
            InputStream is = null;

            try {
                // The current time in milliseconds is appended as a query string, so each request
                // goes to a distinct URL.
                httpUrlConnection = (HttpURLConnection) new URL(url + "?" + System.currentTimeMillis()).openConnection();
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Content-Length", fileLength + "");

                dos = new DataOutputStream(httpUrlConnection.getOutputStream());
                // If reading the file throws, the upload fails below instead of sending an empty
                // body.
                dos.write(readFileBytes());
                dos.flush();

                is = httpUrlConnection.getInputStream();
                InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                int ch;
                sb = new StringBuffer();
                while ((ch = reader.read()) != -1) {
                    sb.append((char) ch);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
                failed = true;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }

            // failed is set on any error and cleared at the next start(), so a later start() on
            // this instance that succeeds reaches onSuccess.
            if (!failed) {
                onUploadFinished(sb.toString());
            }

        }

    }

    // 上传完成
    private void onUploadFinished(String result) {
        try {
            // The file is closed after the first successful upload, so a later upload on this
            // instance cannot read it and fails.
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /** 读取文件字节内容 **/
    private byte[] readFileBytes() throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // The whole file is held in memory at once, and a single read() from the start of the
        // file fills at most the buffer length.
        file.seek(0);
        byte[] buffer = new byte[(int) file.length()];
        int read = file.read(buffer);
        if (read != -1) {
            outputStream.write(buffer, 0, read);
        }

        byte[] outputByteArray = outputStream.toByteArray();
        outputStream.close();

        return outputByteArray;
    }

    /**
     * All callbacks run on the thread that called start(), and upload() blocks that thread until
     * the server response is read.
     */
    public static interface UploadListener {
        void onStart();

        void onSuccess(String result);

        void onError();
    }


}
