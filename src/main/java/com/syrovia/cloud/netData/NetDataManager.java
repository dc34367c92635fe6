/*
 * Rewrites a locally stored data file as a single-sheet spreadsheet cache, using data fetched from
 * a network source. refreshData reads the file, keeps a copy under the data directory, parses it
 * for a host and requests that host. The asynchronous result flows into saveToDzedc, which
 * flattens the returned JSON items into rows, fills a DzExcel through beginLoad and loadSheet,
 * saves it and only then notifies the listener.
 */
package com.syrovia.cloud.netData;

import com.alibaba.fastjson.JSONObject;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.user.User.OnComplateRequest;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import storage.CacheDirs;
import com.syrovia.excel.DzExcel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NetDataManager {
    public interface OnNetDataRefreshedListener{
        void onRefreshed();
    }

    public void refreshData(String dzedc, OnNetDataRefreshedListener listener){
        String netData = FileUtils.readText(dzedc);
        // An empty or unreadable file ends the refresh here, so the listener is never called.
        if (StringUtils.isEmpty((CharSequence) netData)){
            return;
        }
        String netDataPath = CacheDirs.dataDir + FileUtils.getName(dzedc);
        // The old copy is deleted first so that a stale file of the same name is not kept.
        FileUtils.delete(netDataPath);
        FileUtils.copyFile(dzedc,netDataPath);

        NetDatas.NetDataInfo app = Base.parse(netData, NetDatas.NetDataInfo.class);
        if (app!=null) {
            NetDatas.NetDataRequest.request(app.netDataHost, new OnComplateRequest() {
                @Override
                public void onComplate(Object arg) {
                    // The callback also receives failures; only a ResultInfo goes on to be saved,
                    // and anything else is dropped without notifying the listener.
                    if (arg instanceof NetDatas.ResultInfo) {
                        NetDatas.ResultInfo extra = (NetDatas.ResultInfo) arg;
                        saveToDzedc(dzedc,extra,listener);
                    }
                }
            });
        }
    }

    private void saveToDzedc(String dzedc, NetDatas.ResultInfo data, OnNetDataRefreshedListener listener) {
        List<List<String>> rows = new ArrayList<>();
        // With no items there is no header to build, so a toast is shown and the listener is not
        // called.
        if (data.items == null || data.items.size() <= 0){
            ToastUtils.show("解析失败！");
            return;
        }
        JSONObject object = (JSONObject) data.items.get(0);
        // Column headers come only from the first item's keys, so keys that appear only in later
        // items are ignored.
        Set<String> heads = object.keySet();
        rows.add(new ArrayList<String>(heads));
        // Starts at 0, so the first item is also written as a data row. Values are looked up
        // by header name, so each cell lands in its header's column.
        for (int i = 0; i < data.items.size(); i++) {
            List<String> rowData= new ArrayList<>();
            JSONObject its = (JSONObject) data.items.get(i);
            Iterator iterator = heads.iterator();
            while(iterator.hasNext()){
                rowData.add(its.getString((String)iterator.next()));
            }
            rows.add(rowData);
        }
        DzExcel edc = new DzExcel();
        beginLoad(edc,dzedc);
        DzExcel.DzSheet sheet = edc.onSheet("Sheet1","1");
        loadSheet(sheet,rows);
        List<DzExcel.DzSheet> sheets = new ArrayList<>();
        sheets.add(sheet);
        edc.listSheets = sheets;
        edc.endLoad(false);
        String file = CacheDirs.dataDir + FileUtils.getBaseName(dzedc) + FileUtils.getExtension(dzedc);
        boolean flag = DzExcel.saveCache(edc,file);
        if (flag && listener != null){
            listener.onRefreshed();
        }

    }

    /**
     * rowCount includes the header row: two items with three keys give three rows in all and a
     * columnCount of three.
     */
    private void loadSheet(DzExcel.DzSheet sheet, List<List<String>> rows) {
        sheet.rows = rows;
        sheet.firstRow = 1;
        sheet.firstColumn = 1;
        sheet.columnCount = rows.get(0).size();
        sheet.rowCount = rows.size();
    }

    private void beginLoad(DzExcel edc, String dzedc) {
        edc.version = "1.1";
        // fileName keeps the original path passed to refreshData, not the path of the cached copy.
        edc.fileName = dzedc;
        edc.fileType = DzExcel.Type.CUSTOMIZE;
        edc.lastModified = System.currentTimeMillis();
    }
}
