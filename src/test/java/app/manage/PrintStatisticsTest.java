package app.manage;

import static app.manage.Screens.await;
import static app.manage.Screens.list;
import static app.manage.Screens.rows;
import static app.manage.Screens.tap;
import static app.manage.Screens.tapTile;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.ycjqgl.main.MainActivity;
import com.syrovia.ycjqgl.manager.TobaccoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.StubServer;

/** Print statistics: pages per county for the city administrator with each county's detail, pages per tobacco for a county user. */
@RunWith(RobolectricTestRunner.class)
public class PrintStatisticsTest extends StubServerTestBase {
    private final Screens screens = new Screens();

    /** Logs in, opens the statistics from the home; its rows once the given number has loaded. */
    private ListView openStatistics(String user, String password, int rows) throws Exception {
        MainActivity home = screens.logIn(user, password);
        await(() -> TobaccoManager.mTobaccoMap.size() == 5);
        tapTile(home, "Print statistics");
        ListView list = list(screens.next(DzListViewActivity.class));
        await(() -> rows(list).size() == rows);
        return list;
    }

    @Test
    public void theCityAdminSeesPagesPerCountyAndEachCountysTobaccos() throws Exception {
        ListView counties = openStatistics("admin", "admin123", 2);
        assertEquals(List.of("芙蓉区=17 labels", "天心区=3 labels"), rows(counties));

        tap(counties, "芙蓉区");
        ListView detail = list(screens.next(DzListViewActivity.class));
        await(() -> !rows(detail).isEmpty());
        assertEquals(List.of("湘江(硬红)=12 labels", "岳麓(精品)=5 labels"), rows(detail));
    }

    @Test
    public void aCountyUserSeesPagesPerTobaccoOfHisCountyOnly() throws Exception {
        // A print of a tobacco the city no longer lists shows without a name.
        JSONObject gone = new JSONObject();
        gone.put("cityName", "长沙市");
        gone.put("countyId", "county-fr");
        gone.put("tobaccoId", "tob-99");
        gone.put("pages", 7);
        StubServer.data().getJSONArray("prints").add(gone);

        ListView tobaccos = openStatistics("manager", "manager123", 3);
        assertEquals(List.of("湘江(硬红)=12 labels", "-=7 labels", "岳麓(精品)=5 labels"), rows(tobaccos));
    }
}
