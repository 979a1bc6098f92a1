/*
 * Lists the provinces and opens PageProvince for the tapped one, passing its code as "proname" and
 * forwarding the "setprefer" flag this screen was started with.
 */
package www.shenkan.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class OtherView extends Activity {
    /**
     * Shown names; entry i pairs with mtablelist[i], so both arrays must keep the same order and
     * length, 30 each.
     */
    String[] mListItems = { "安徽省", "北京市", "重庆市", "福建省", "甘肃省", "广东省",
            "贵州省", "广西省", "海南省", "河北省", "河南省", "黑龙江省", "湖北省", "湖南省", "江西省",
            "吉林省", "江苏省", "辽宁省", "内蒙古", "宁夏省", "青海省", "山东省", "山西省", "四川省",
            "陕西省", "天津市", "新疆自治区", "西藏", "云南", "浙江" };
    /**
     * Province codes sent as "proname"; PageProvince uses them as file names and as map keys.
     */
    String[] mtablelist = { "AnHui", "BeiJing", "ChongQing", "FuJian",
            "GanSu", "GuangDong", "GuiZhou", "GuangXi", "HaiNan", "HeBei",
            "HeNan", "HeiLongJiang", "HuBei", "HuNan", "JiangXi", "JiLin",
            "JiangSu", "LiaoNing", "NeiMengGu", "NingXia", "QinqHai",
            "ShanDong", "ShanXi", "SiChuan", "ShaanXi", "TianJian", "XinJiang",
            "XiZang", "YunNan", "ZheJiang" };
    private boolean setting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alph_layout);
        // Defaults to false when the extra is absent; it is kept so that each tap can pass it on.
        setting  = getIntent().getBooleanExtra("setprefer", false);
        ArrayAdapter<String> listItemAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mListItems);
        ListView lv = (ListView) findViewById(R.id.list);
        lv.setAdapter(listItemAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(OtherView.this,
                        PageProvince.class);
                // The position is a valid index here because the adapter shows exactly mListItems.
                intent.putExtra("proname", mtablelist[position]);
                intent.putExtra("setprefer", setting);
                startActivity(intent);
            }
        });

        // Closes only this screen and returns to the one that started it.
        Button bQuit = (Button) findViewById(R.id.bviewquit);
        bQuit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OtherView.this.finish();
            }
        });
        super.onCreate(savedInstanceState);
    }
}
