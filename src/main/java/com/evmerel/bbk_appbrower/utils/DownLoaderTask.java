/*
 * Downloads one file through a SOAP web service into a given directory, as an AsyncTask with an
 * optional spinner dialog. The constructor derives the target file from the last segment of the
 * URL. doInBackground calls mGetWs, Base64-decodes the reply and passes the bytes to byteToFile,
 * whose boolean becomes the task result. onPostExecute then either offers to open the file or
 * shows a failure toast. The bytes come from the service rather than from fetching the URL, which
 * only supplies the file name and the path sent as strUrl.
 */
package com.evmerel.bbk_appbrower.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class DownLoaderTask extends AsyncTask<Void, Integer, Boolean> {
    private final String TAG = "DownLoaderTask";
    /**
     * Raw URL as given. mGetWs sends the decoded text that follows its first '=' to the service.
     */
    private String Imageurl;
    private URL mUrl;
    /**
     * Destination file inside out. It stays null when the URL cannot be parsed.
     */
    private File mFile;
    private File out;
    private ProgressDialog mDialog;
    private Context mContext;
    private String NAMESPACE = "http://tempuri.org/crm_server/Crm_Service";

    public DownLoaderTask(String url, File out, Context context) {
        super();
        Imageurl = url;
        this.out = out;
        if (context != null) {
            mDialog = new ProgressDialog(context);
            mContext = context;
        } else {
            mDialog = null;
        }

        try {
            mUrl = new URL(url);
            // getFile includes the query, and getName keeps what follows the last '/'. A file part
            // of /get.aspx?f=/docs/a.jpg therefore gives the name a.jpg.
            String name = new File(mUrl.getFile()).getName();
            mFile = new File(out, name);
            System.out.println("mFile.toString():" + mFile.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        if (mDialog != null) {
            mDialog.setTitle("Downloading...");
            mDialog.setMessage(mFile.getName());
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelling the spinner, for example with the back key, cancels the task and
            // interrupts the background thread.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            mDialog.show();
        }

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String imagestring = mGetWs("mDownloadFileByUrl");
        // A null reply from mGetWs skips decoding, so byteToFile reports failure.
        byte[] imageby = imagestring == null ? null : Base64.decode(imagestring);
        return byteToFile(imageby);

    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (result) {
            if (isCancelled()) {
                return;
            }

            final AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
            normalDialog.setTitle("确认");
            normalDialog.setMessage("下载成功，是否打开？");
            normalDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only these four exact, case-sensitive suffixes count as images. Anything
                    // else, such as .jpeg, gets a toast naming the directory in out.
                    if (mFile.toString().endsWith(".jpg")
                            || mFile.toString().endsWith(".JPG")
                            || mFile.toString().endsWith(".png")
                            || mFile.toString().endsWith(".PNG")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(mFile),"image/*");
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "该文件不是图片文件，请去往" + out + "打开", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            normalDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "onClick 2 = " + which);
                }
            });
            normalDialog.show();

        } else {
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    public String mGetWs(String methodName) {
        String xmldatas = null;

        try {
            String targetendpoint = "http://crm.example/crm_server/crm_service.asmx";

            AndroidHttpTransport ht = new AndroidHttpTransport(targetendpoint);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapObject rpc = new SoapObject(NAMESPACE, methodName);
            String SOAP_ACTION = NAMESPACE + "/" + methodName;

            // Takes the piece between the first and second '=' of Imageurl, which ManageStr then
            // rebuilds. Any exception here, including a URL with no '=', lands in the catch, and
            // null is returned.
            String[] temtdata = Imageurl.split("=");
            String newUrl = temtdata[1];

            newUrl = ManageStr(newUrl.split("/"));

            rpc.addProperty("orgname", "示例机构");
            rpc.addProperty("username", "admin");
            rpc.addProperty("password", "YOUR_PASSWORD");
            rpc.addProperty("strUrl", newUrl);
            rpc.addProperty("code", "YOUR_CODE");
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            ht.call(SOAP_ACTION, envelope);
            SoapObject result = (SoapObject) envelope.bodyIn;
            // The reply is read from the fixed property mDownloadFileByUrlResult, whatever
            // methodName was passed.
            xmldatas = result.getProperty("mDownloadFileByUrlResult").toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("soap的方法中出现异常了");
        }
        return xmldatas;
    }

    /**
     * Joins the segments from index 1 on, each prefixed with '/', so whatever precedes the first
     * '/' is dropped. /docs/my%20file.jpg splits into "", docs and my%20file.jpg, and comes back
     * as /docs/my file.jpg. A segment containing '%' is URL-decoded as gb2312 and is kept
     * unchanged if decoding fails. Input without '/' yields an empty string.
     */
    private String ManageStr(String[] datas) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < datas.length; i++) {

            if (datas[i].contains("%")) {
                try {
                    datas[i] = URLDecoder.decode(datas[i], "gb2312");
                } catch (Exception ex) {

                }
            }
            sb.append("/" + datas[i]);
        }
        return sb.toString();
    }

    /**
     * Overwrites mFile with the whole buffer and returns true only if the write finished without
     * an IOException. A null buffer returns false without touching the file. A failure while
     * closing does not change the result.
     */
    public boolean byteToFile(byte[] buf) {
        if (buf == null) {
            System.out.println("网络请求下来的数据为空！");
            return false;
        }
        boolean isSuccess = false;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(mFile);
            fileOutputStream.write(buf);
            isSuccess = true;
            System.out.println("写入成功！！");
        } catch (IOException e) {
            isSuccess = false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return isSuccess;
    }
}
