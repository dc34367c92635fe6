package com.syrovia.cloud.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.common.ActivityUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzLog;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerHelper;
import com.syrovia.common.IdGenerator;
import com.syrovia.common.LooseBoolean;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelParseResult;
import com.syrovia.view.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import resource.StringRes;
import storage.CacheDirs;
import com.syrovia.common.DirUtils;

/**
 * 文件分享服务类
 */
public class ShareServerActivity extends Activity {
    public static final DzLog Log = DzLog.getLogger("ShareServerActivity");

    private static final String WDFX = "wdfx";
    private static final String XLS = "xls";
    private static final String XLSX = "xlsx";
    private static final String CSV = "csv";
    private static final String PDF = "pdf";
    private static final String TTF = "ttf";
    private static final String TTC = "ttc";
    private static final String OTF = "otf";
    private static final String PNG = "png";
    private static final String JPEG = "jpeg";
    private static final String JPG = "jpg";
    private static final String NETDATA = "netdata";
    private static final String DPUP = "dpup";
    private static final String ZIP = "zip";

    private static final String DIR_TEMPORARY = "Temporary";

    /**
     * getValidFileName scans dot-separated segments against this list to find the real extension;
     * the "_dtmp" variants let already-marked images pass.
     */
    private static final String[] supportTypes = {
            WDFX, XLS, XLSX, CSV, PDF, TTF, TTC, OTF, PNG, JPEG, JPG, PNG + "_dtmp", JPEG + "_dtmp", JPG + "_dtmp", NETDATA, DPUP, ZIP
    };

    /**
     * Message codes sent through piExcelReceived with the file path as the object, so listeners
     * can tell success, an unparseable file and a file without data apart.
     */
    public static final int WhatExcelReceived = 0;
    public static final int WhatExcelReceivedInValidFile = 1;
    public static final int WhatExcelReceivedNoDataFile = 2;
    public static final HandlerHelper piExcelReceived = new HandlerHelper();

    @Override
    @RequiresApi
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            // A missing action only shows an error toast; the activity still closes through
            // onResume.
            if (action == null) {
                ToastUtils.show(ResourceUtils.getString(StringRes.api_error_unknownError));
                return;
            }

            if ((action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_VIEW))) {
                Uri uri = intent.getData();
                // A VIEW intent carries the file in its data, while a SEND intent usually carries
                // it in EXTRA_STREAM, so the code falls back to the extra.
                if (uri == null) {
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }

                getFileUri(uri);
                ActivityUtils.finishActivity(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing on every resume closes the activity even when onCreate returned early or
        // threw.
        finish();
    }

    /**
     * 接收文件的位置
     */
    public static void getFileUri(Uri uri) {
        if (uri == null) {
            ToastUtils.show(ResourceUtils.getString(StringRes.DzDataController_file_format_error));
            return;
        }

        String schemaName = uri.getScheme();
        String dataBack = uri.toString();
        String schemaValue = String.format("%s://%s", schemaName, DzApplication.getCurrentPackageInfo().packageName);

        if (!StringUtils.isEqual(schemaValue, dataBack)) {
            handleReceivedURL(uri);
        }
    }

    /**
     * 获取xml文件中的指定标签内容
     */
    private static String getPropertyValue(String filepath, String pointName) {
        // Returns "" when the file is missing, the tag is absent or parsing fails; only the first
        // element with the tag is read.
        if (!FileUtils.exists(filepath))
            return "";

        try (FileInputStream inputStream = new FileInputStream(filepath)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document doc = builder.parse(inputStream);
            Node nameNode = doc.getElementsByTagName(pointName).item(0);
            if (nameNode != null) {
                return nameNode.getTextContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 获取文件名格式
     */
    private static String getValidFileName(String pathName) {
        // Returns null for empty input or input without a dot, which callers treat as a format
        // error.
        if (StringUtils.isEmpty(pathName)) {
            return null;
        }

        if (!StringUtils.contains(pathName, ".")) {
            return null;
        }

        List<String> list = DzArrayList.fromArray(StringUtils.split(pathName, "."));
        List<String> listTemp = new ArrayList<>(list);

        // 找到最后的文件后缀名
        for (int i = listTemp.size() - 1; i >= 0; i--) {
            String temp = listTemp.get(i);
            boolean isFindedType = false;
            for (String index : supportTypes) {
                if (StringUtils.isEqual(index, temp)) {
                    isFindedType = true;
                    break;
                }
            }
            if (!isFindedType) {
                list.remove(temp);
            } else {
                break;
            }
        }

        // 进行文件名的拼装
        StringBuilder path = new StringBuilder("");
        // The kept segments are rejoined with dots, without a trailing dot.
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                path.append(list.get(i));
            } else {
                path.append(list.get(i));
                path.append(".");
            }
        }
        return path.toString();
    }

    /**
     * 处理接收的文件或目录
     */
    private static void handleReceiveFile(String pathName) {
        // Each file in a directory is handled on its own, so one unsupported file only shows a
        // toast and the rest are still imported.
        if (DirUtils.isDirectory(pathName)) {
            for (File file : DirUtils.listFiles(pathName)) {
                handleReceiveFile(file.getPath());
            }
        } else {
            // 文件格式检查
            String fileName = getValidFileName(pathName);
            if (StringUtils.isEmpty(fileName)) {
                ToastUtils.show(ResourceUtils.getString(StringRes.DzDataController_file_format_error));
                return;
            }

            // The extension comes from the cleaned name, so trailing unknown suffixes do not hide
            // the real type; comparisons include the leading dot.
            String exName = FileUtils.getExtension(fileName);
            if (StringUtils.isEqual(exName, "." + WDFX)) {
                onReceiveTemplateFile(pathName);
            } else if (DzExcel.isSupportedFile(pathName)) {
                onReceiveDataFile(pathName, false);
            } else if (StringUtils.isEqual(exName, ".ttf") || StringUtils.isEqual(exName, ".otf") || StringUtils.isEqual(exName, ".ttc")) {
                onReceiveFontFile(pathName);
            } else if (StringUtils.isEqual(exName, ".png") || StringUtils.isEqual(exName, ".png_dtmp") ||
                    StringUtils.isEqual(exName, ".jpeg") || StringUtils.isEqual(exName, ".jpeg_dtmp") ||
                    StringUtils.isEqual(exName, ".jpg") || StringUtils.isEqual(exName, ".jpg_dtmp")) {
                onReceiveImageFile(pathName);
            } else {
                ToastUtils.show(ResourceUtils.getString(StringRes.DzDataController_file_format_error));
            }
        }
    }

    /**
     * 处理接收的URL
     */
    private static void handleReceivedURL(Uri uri) {
        String pathName = FileUtils.getPathFromUri(DzApplication.getContext(), uri);
        String fileName = getValidFileName(pathName);

        String exName = FileUtils.getExtension(fileName);
        if (StringUtils.isEqual(exName, "." + ZIP)) {
            // Each archive gets its own uniquely named directory under the cache's Temporary
            // folder; if it cannot be created, the file is silently left unhandled.
            String tempPath = FileUtils.appendSeparator(CacheDirs.cacheRoot + DIR_TEMPORARY) + IdGenerator.newId();
            if (!FileUtils.createDirectory(tempPath)) {
                return;
            }

            // Unzipping and handling the extracted files run off the calling thread; the archive
            // and the temporary directory are deleted only when unzipping succeeds.
            new Thread(() -> {
                if (FileUtils.unzip(pathName, tempPath, null)) {
                    handleReceiveFile(tempPath);
                    FileUtils.delete(tempPath);
                    FileUtils.delete(pathName);
                }
            }).start();
        } else {
            handleReceiveFile(pathName);
            // A non-archive source is deleted after handling whatever the outcome; handlers that
            // moved the file have already relocated it.
            FileUtils.delete(pathName);
        }
    }

    /**
     * 处理数据文件
     */
    public static void onReceiveDataFile(String pathName, final boolean preload) {
        // A string resource decides whether the file is parsed now or only copied; a value that
        // does not parse as a boolean counts as false.
        if (LooseBoolean.parseDefaultFalse(ResourceUtils.getString(StringRes.parse_data_file_when_received))) {
            ExcelParseResult result = LabelControl.loadDataFile(pathName, preload);
            // A null result or a null sheet counts as invalid, and a sheet without content counts
            // as having no data; each case has its own toast and message code.
            if (result == null || result.excel == null) {
                ToastUtils.show(StringRes.msg_data_file_invalid);
                piExcelReceived.sendWhatObject(WhatExcelReceivedInValidFile, pathName);
            } else if (!result.excel.hasContent()) {
                ToastUtils.show(StringRes.msg_data_file_no_data);
                piExcelReceived.sendWhatObject(WhatExcelReceivedNoDataFile, pathName);
            } else {
                ToastUtils.show(StringRes.msg_data_file_excel_success);
                piExcelReceived.sendWhatObject(WhatExcelReceived, pathName);
            }
        } else {
            String fileName = FileUtils.getName(pathName);
            String targetFile = CacheDirs.dataDir + fileName;
            // The copy keeps the original file name inside the data directory; if the copy fails,
            // no toast or message is sent.
            if (FileUtils.copyFile(pathName, targetFile)) {
                ToastUtils.show(StringRes.msg_data_file_excel_success);
                piExcelReceived.sendWhatObject(WhatExcelReceived, targetFile);
            }
        }
    }

    /**
     * 处理字体文件
     */
    private static void onReceiveFontFile(String pathName) {
        // The target name joins the base name of the received path with the extension of the
        // cleaned name; any existing file is deleted first so the move can replace it.
        String extension = FileUtils.getExtension(getValidFileName(pathName));
        String folderName = FileUtils.getBaseName(pathName);

        String targetFile = CacheDirs.fontDir + folderName + extension;
        FileUtils.delete(targetFile);
        if (FileUtils.moveFile(pathName, targetFile)) {
            FontManager.refreshFontInfos(new FontManager.OnRefreshFontCallback() {
                @Override
                public void onSuccess(int count) {
                    ToastUtils.cancelAll();
                    ToastUtils.show(ResourceUtils.getString(StringRes.DzDataController_font_file_received));
                }

                @Override
                public void onFailed() {
                }
            });

            // The font-changed message is sent right after the move, without waiting for the
            // asynchronous refresh callback.
            FontManager.piFontChanged.sendWhat(1);
        }
    }

    /**
     * 处理图片文件
     */
    private static void onReceiveImageFile(String pathName) {
        if (FileUtils.exists(pathName)) {
            String targetFile;
            // Images are stored with a "_dtmp" suffix, e.g. "logo.png" becomes "logo.png_dtmp",
            // and names that already contain it are kept as they are.
            if (StringUtils.contains(pathName, "_dtmp")) {
                targetFile = CacheDirs.localLabelDir + FileUtils.getName(pathName);
            } else {
                targetFile = CacheDirs.localLabelDir + FileUtils.getName(pathName) + "_dtmp";
            }

            FileUtils.moveFile(pathName, targetFile);
        }
    }

    /**
     * 处理模板文件
     */
    private static void onReceiveTemplateFile(String pathName) {
        if (!FileUtils.exists(pathName)) {
            ToastUtils.show("文件不存在");
            return;
        }

        // The template ID is taken from the path first, then from the XML templateID tag, and is
        // newly generated only if both are empty.
        String templateID = IdGenerator.extractId(pathName);
        if (StringUtils.isEmpty(templateID)) {
            templateID = IdGenerator.extractId(getPropertyValue(pathName, "templateID"));
        }
        if (StringUtils.isEmpty(templateID)) {
            templateID = IdGenerator.newId();
        }

        // The ID is written back into the file before the move, so the stored file's content and
        // its name carry the same ID.
        if (setPropertyValue(pathName, "templateID", templateID)) {
            // Naming the target by ID means receiving the same template again replaces the earlier
            // copy.
            String targetPath = CacheDirs.localLabelDir + templateID + "." + WDFX;
            if (FileUtils.exists(targetPath)) {
                FileUtils.delete(targetPath);
            }

            if (FileUtils.moveFile(pathName, targetPath)) {
                // The moved file is loaded to validate it; only a valid label is registered
                // through onValidFile, and an invalid one stays in the label directory.
                LabelControl control = LabelControl.load(targetPath, new LabelParam(false));
                if (control == null || !control.isValid()) {
                    ToastUtils.show("文件解析失败");
                } else {
                    onValidFile(targetPath);
                }
            } else {
                ToastUtils.show("接收文件失败");
            }
        } else {
            ToastUtils.show("文件格式化失败");
        }
    }

    /**
     * 设置xml文件中的指定标签内容
     */
    private static boolean setPropertyValue(String filepath, String pointName, String value) {
        if (!FileUtils.exists(filepath))
            return false;

        try (FileInputStream inputStream = new FileInputStream(filepath)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            Node nameNode = doc.getElementsByTagName(pointName).item(0);
            // If the tag is absent, nothing is changed, but the file is still rewritten and true
            // is returned.
            if (nameNode != null) {
                nameNode.setTextContent(value);
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // The document is written back in place as UTF-8, replacing the received file's
            // content.
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            DOMSource domSource = new DOMSource(doc);
            try (FileOutputStream newOutputStream = new FileOutputStream(filepath)) {
                StreamResult streamResult = new StreamResult(newOutputStream);
                transformer.transform(domSource, streamResult);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns false when the file is missing or any parse or write step throws.
        return false;
    }

    /**
     * 有效文件的最后处理
     */
    private static void onValidFile(String pathName) {
        if (!FileUtils.exists(pathName)) {
            return;
        }

        // Registers the label as opened and notifies the local label list so it picks up the new
        // or replaced file.
        OpenedLabels.onLabelOpened(pathName);
        LabelsManager.sLocalLabels.onLabelChanged(pathName);
    }
}
