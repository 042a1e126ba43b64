/*
 * Shows the saved history of professional tests, or of noise tests when the launching intent's
 * TestType extra is 6, reading rows from the app's SQLite tables and drawing each one as an
 * inflated template view stacked inside a RelativeLayout. Rows are chained one under the other by
 * BELOW rules that point at the previous row's id, taken from the ever-increasing rl_id counter. A
 * search icon opens a panel of filter buttons (date, plate, car series, distance, all). Each
 * filter first draws a list of choices, and a click on a choice runs the matching query and
 * redraws the test rows through showJourneyData2. Delete icons on rows open a confirm dialog,
 * remove the database rows (and any image files for professional tests), then rebuild the full
 * list through initData. SEARCH_TYPE, rl_id, CurrentDate, carList and haveRouteVinList are shared
 * state that the renderers and listeners read and write in turn.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.auto.asyncTask.GetDataAsyncTask;
import com.auto.bean.Car;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 专业测试历史记录
 */
public class ProfessionHisActivity extends Activity {

    /**
     * Result code passed to setResult by JourneyHistoryOnItemClick, together with a
     * TravelSummarizeId extra.
     */
    public static final int EXIST_JOURNEY_DATA = 1;

    private ListView journey_history_lv;
    private TextView journey_tv_nodata;
    /**
     * Filled by showJourneyData with maps keyed Sequence, TravelSummarizeId, Dist and Time, for
     * routeHistoryAdapter.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    private SimpleAdapter routeHistoryAdapter;
    private Button journery_btn_back;
    Context context;
    LayoutInflater inflater;
    private ImageView journery_iv_search;
    private RelativeLayout journey_history_rl;
    private LinearLayout journey_history_ll_search;
    private Button jou_btn_search_date;
    private Button jou_btn_search_number;
    private Button jou_btn_search_car;
    private Button jou_btn_search_dist;
    private Button jou_btn_search_all;
    /**
     * Static, so it is shared by every instance of this activity. Each filter button sets it
     * before drawing its choices, and itemsOnClickListener, addDateListView and addNumberListView
     * branch on it. The initial value equals TYPE_DATE.
     */
    static String SEARCH_TYPE = "TYPE_DATE";
    /**
     * Labels already drawn by addNumberListView, so that a plate or series shared by several cars
     * is listed only once.
     */
    ArrayList<String> tempList;
    /**
     * Built by getVinMap from t_vin. addNumberListView returns early while it is null.
     */
    ArrayList<Car> carList;
    /**
     * Date of the previously drawn row. Each renderer resets it to this sentinel first, so the
     * first row of a new list keeps its date visible.
     */
    String CurrentDate = "与日期对比";//老的测试日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profession_his_activity);
        context = this;
        MyApplication.getInstance().addActivity(this);

        // Zero when the extra is absent. The value 6 selects t_car_sound, and any other value is
        // used as the TestTypeId filter on t_professional_test.
        testType = this.getIntent().getIntExtra("TestType", 0);
        journey_history_lv = (ListView) findViewById(R.id.journey_history_lv);
        journey_tv_nodata = (TextView) findViewById(R.id.journey_tv_nodata);
        journery_btn_back = (Button) findViewById(R.id.journery_btn_back);
        journery_iv_search = (ImageView) findViewById(R.id.journery_iv_search);
        journey_history_rl = (RelativeLayout) findViewById(R.id.journey_history_rl);
        journey_history_ll_search = (LinearLayout) findViewById(R.id.journey_history_ll_search);
        jou_btn_search_date = (Button) findViewById(R.id.jou_btn_search_date);
        jou_btn_search_number = (Button) findViewById(R.id.jou_btn_search_number);
        jou_btn_search_car = (Button) findViewById(R.id.jou_btn_search_car);
        jou_btn_search_dist = (Button) findViewById(R.id.jou_btn_search_dist);
        jou_btn_search_all = (Button) findViewById(R.id.jou_btn_search_all);

        // One shared listener serves the search icon and all five filter buttons and dispatches on
        // the view id.
        journery_iv_search.setOnClickListener(BtnOnClickListener);
        jou_btn_search_date.setOnClickListener(BtnOnClickListener);
        jou_btn_search_number.setOnClickListener(BtnOnClickListener);
        jou_btn_search_car.setOnClickListener(BtnOnClickListener);
        jou_btn_search_dist.setOnClickListener(BtnOnClickListener);
        jou_btn_search_all.setOnClickListener(BtnOnClickListener);

        inflater = getLayoutInflater();

        journery_btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // The empty-state text stays visible unless the table that feeds this testType's list
        // (t_car_sound for 6, t_profession_test otherwise) has at least one row.
        if (BaseActivity.db != null) {
            Cursor minCursor = BaseActivity.db.rawQuery("select Id from " + (testType == 6 ? "t_car_sound" : "t_profession_test"), null);
            if (minCursor.getCount() > 0) {
                journey_tv_nodata.setVisibility(View.GONE);
                // Runs only when the table has rows; otherwise the container is left empty and
                // only the no-data text is seen.
                initData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration that onCreate added to MyApplication.
        MyApplication.getInstance().delActivity(this);
    }

    /**
     * 加载显示信息
     */
    private void initData() {
        // Reused after every delete and by the "all" filter, so it always redraws the unfiltered
        // list for the current testType.
        Cursor cursor = getCursorData();


        if (testType == 6) {
            showJourneyDataForSound(cursor);
        } else {
            showJourneyData2(cursor);
        }


    }

    HashMap<Integer, String> VinMap;

    /**
     * Reads every t_vin row into carList and builds VinMap from id to a display label. The label
     * falls back from series to brand to "未知车系"; for example, a row with a null series and brand
     * "X" maps to "X".
     */
    public void getVinMap() {
        VinMap = new HashMap<Integer, String>();//车型

        carList = new ArrayList<Car>();//车牌

        Cursor cursor = MainActivity.db.rawQuery("Select Id,Brand,CarSeries,CarNumber from t_vin", null);
        if (cursor.getCount() > 0) {
            int Id;
            String brand;
            String series;
            String number;
            while (cursor.moveToNext()) {
                Id = cursor.getInt(cursor.getColumnIndex("Id"));
                brand = cursor.getString(cursor.getColumnIndex("Brand"));
                series = cursor.getString(cursor.getColumnIndex("CarSeries"));
                number = cursor.getString(cursor.getColumnIndex("CarNumber"));

                // A null series is stored as "", which is what the TYPE_CAR branch of
                // itemsOnClickListener compares against after turning the "未知车系" label into "".
                carList.add(new Car(Id, brand, series == null ? "" : series, "", number));

                if (null != series && series.length() > 0) {
                    VinMap.put(Id, series);
                } else {
                    if (null != brand && brand.length() > 0) {
                        VinMap.put(Id, brand);
                    } else {
                        VinMap.put(Id, "未知车系");
                    }

                }


            }
        }
    }

    /**
     * Next view id for stacked rows. It is only ever incremented, so row ids stay distinct across
     * redraws, and each new row uses rl_id - 1 as its BELOW anchor.
     */
    int rl_id = 1000;

    /**
     * 加载历史数据
     *
     * @param cursor
     */
    private void showJourneyData2(Cursor cursor) {
        CurrentDate = "与日期对比";//老的测试日期

        // Clears the previous list or filter choices before the new rows are added.
        journey_history_rl.removeAllViews();

        int TestTypeId;
        float TestMileage;
        String TestTotalTime;
        HashMap<Integer, String> typeMap = new HashMap<Integer, String>();
        typeMap.put(1, "百米　");
        typeMap.put(5, "制动　");
        typeMap.put(4, "百公里");


        if (cursor != null && cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_history_list, null);
                rl.setId(rl_id);
                // A row click opens the test's images, while the delete icon inside the row uses
                // clickListener2.
                rl.setOnClickListener(clickListener);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Anchors this row under the one drawn just before it; the counter is then
                // advanced so the next row anchors under this one.
                params.addRule(RelativeLayout.BELOW, rl_id - 1);
                rl.setLayoutParams(params);
                rl_id++;

                // The listeners read the record id back from child 0 of the row, so the template
                // must keep this id TextView as its first child.
                TextView tv_id = (TextView) rl.findViewById(R.id.journey_templeate_Id);
                TextView tv_date = (TextView) rl.findViewById(R.id.journey_templeate_tv_date);
                TextView tv_time = (TextView) rl.findViewById(R.id.journey_templeate_time);
                TextView tv_car = (TextView) rl.findViewById(R.id.journey_templeate_car);
                TextView tv_dict = (TextView) rl.findViewById(R.id.journey_templeate_dict);
                ImageView iv_delete = (ImageView) rl.findViewById(R.id.journey_templeate_delete);
                iv_delete.setOnClickListener(clickListener2);
                String Id = cursor.getString(cursor.getColumnIndex("Id"));

                String StartDate = cursor.getString(cursor.getColumnIndex("TestTime"));

                TestTotalTime = cursor.getString(cursor.getColumnIndex("TestTotalTime"));
                String CarSeries = cursor.getString(cursor.getColumnIndex("CarSeries"));
                TestTypeId = cursor.getInt(cursor.getColumnIndex("TestTypeId"));
                // Read as int and stored in a float, so the label shows a trailing ".0", for
                // example 42 becomes "42.0m".
                TestMileage = cursor.getInt(cursor.getColumnIndex("TestMileage"));
                // Cuts the text rather than rounding it, for example "12.3456" becomes "12.3".
                if (TestTotalTime.length() > 4) {
                    TestTotalTime = TestTotalTime.substring(0, 4);
                }

                // Expects "yyyy-MM-dd HH:mm:ss": date becomes "yyyy-MM-dd" and time "HH:mm". A
                // value without a space or colon makes substring throw.
                int index = StartDate.indexOf(" ");
                int index2 = StartDate.lastIndexOf(":");
                String date = StartDate.substring(0, index);
                String time = StartDate.substring(index + 1, index2);

                tv_id.setText(Id);

                // Type 5 shows the mileage in metres; the other types show the total time in
                // seconds.
                if (TestTypeId == 5) {
                    tv_dict.setText(typeMap.get(TestTypeId) + "　" + TestMileage + "m");

                } else {
                    tv_dict.setText(typeMap.get(TestTypeId) + "　" + TestTotalTime + "s");
                }

                // The weekday text from the DateTime helpers is appended after the date.
                tv_date.setText(date + "　" + DateTime.getDay2(DateTime.pars2Calender(StartDate)));//2015-07-03　周日

                tv_time.setText(time);

                if (null == CarSeries || CarSeries.length() <= 0) {
                    CarSeries = "未知车系";
                }

                tv_car.setText(CarSeries);

                // Only consecutive rows are compared, so same-day grouping depends on the order in
                // which the cursor returns rows.
                if (CurrentDate.equals(date)) {//与上一条同一天，就隐藏日期
                    tv_date.setVisibility(View.GONE);

                }
                CurrentDate = date;//记录上次的日期

                journey_history_rl.addView(rl);
            }

        } else {
            // A null or empty cursor gives a single message row with no click listener.
            RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);
            TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);
            tv_data.setText("未找到相关行程!");

            journey_history_rl.addView(rl);
        }


    }

    /**
     * Delete handler for professional test rows. It confirms in a dialog, deletes the image files
     * and t_profession_his_image rows for the test, then the t_profession_test row, then redraws.
     */
    View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The icon is a grandchild of the row RelativeLayout. If the template nesting changes,
            // this cast or the child-0 lookup breaks.
            TextView tv = (TextView) ((RelativeLayout) v.getParent().getParent()).getChildAt(0);
            log("点击删除");
            // Declared final so the dialog's positive-button listener can capture it.
            final String proId = tv.getText().toString();//专业测试的id
            new AlertDialog.Builder(context)
                    .setTitle("是否删除？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //删除照片
                            String id;
                            String ImagePath;

                            Cursor cursor = DbUtils.getDb(context).rawQuery("Select * from t_profession_his_image where ProfessionId is " + proId, null);

                            if (cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    ImagePath = cursor.getString(cursor.getColumnIndex("ImagePath"));
                                    id = cursor.getString(cursor.getColumnIndex("Id"));
                                    if (null != ImagePath && ImagePath.length() > 0) {
                                        // The result of delete is not checked, so a missing file
                                        // does not stop the image row from being removed.
                                        File file = new File(ImagePath);
                                        if (file != null) {
                                            file.delete();
                                        }
                                    }
                                    //删除数据库
                                    MainActivity.db.delete("t_profession_his_image", " Id is ? ", new String[]{id});

                                }
                            }
                            //删除主表
                            MainActivity.db.delete("t_profession_test", " Id is ? ", new String[]{proId});

                            // Redraws the full list through getCursorData, so any active filter is
                            // dropped after a delete.
                            initData();


                        }
                    })
                    .create().show();//删除对话框

        }
    };


    /**
     * Same row layout as showJourneyData2 but for t_car_sound. The date comes from CheckTime and
     * the text from VehicleAvg and AvgVal. Rows get no row click listener, only the delete icon
     * through clickListener3.
     */
    private void showJourneyDataForSound(Cursor cursor) {
        CurrentDate = "与日期对比";//老的测试日期

        journey_history_rl.removeAllViews();


        if (cursor != null && cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_history_list, null);
                rl.setId(rl_id);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, rl_id - 1);
                rl.setLayoutParams(params);
                rl_id++;

                TextView tv_id = (TextView) rl.findViewById(R.id.journey_templeate_Id);
                TextView tv_date = (TextView) rl.findViewById(R.id.journey_templeate_tv_date);
                TextView tv_time = (TextView) rl.findViewById(R.id.journey_templeate_time);
                TextView tv_car = (TextView) rl.findViewById(R.id.journey_templeate_car);
                TextView tv_dict = (TextView) rl.findViewById(R.id.journey_templeate_dict);
                ImageView iv_delete = (ImageView) rl.findViewById(R.id.journey_templeate_delete);
                iv_delete.setOnClickListener(clickListener3);//删除数据库
                String Id = cursor.getString(cursor.getColumnIndex("Id"));

                String StartDate = cursor.getString(cursor.getColumnIndex("CheckTime"));

                double VehicleAvg = cursor.getDouble(cursor.getColumnIndex("VehicleAvg"));
                double AvgVal = cursor.getDouble(cursor.getColumnIndex("AvgVal"));

                // The series comes from DbUtils.queryCarSeries(), called without any value from
                // the row, not from the cursor.
                String CarSeries = DbUtils.queryCarSeries();


                int index = StartDate.indexOf(" ");
                int index2 = StartDate.lastIndexOf(":");
                String date = StartDate.substring(0, index);
                String time = StartDate.substring(index + 1, index2);

                tv_id.setText(Id);

                // Speed and level are formatted with the FormatUtils helpers before the unit texts
                // are attached.
                tv_dict.setText("噪音　" + FormatUtils.format_0fra(VehicleAvg) + "KM/H　" + FormatUtils.format_1fra(AvgVal) + "Db");


                tv_date.setText(date + "　" + DateTime.getDay2(DateTime.pars2Calender(StartDate)));//2015-07-03　周日

                tv_time.setText(time);

                if (null == CarSeries || CarSeries.length() <= 0) {
                    CarSeries = "未知车系";
                }

                tv_car.setText(CarSeries);

                if (CurrentDate.equals(date)) {//与上一条同一天，就隐藏日期
                    tv_date.setVisibility(View.GONE);

                }
                CurrentDate = date;//记录上次的日期

                journey_history_rl.addView(rl);
            }

        } else {
            RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);
            TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);
            tv_data.setText("未找到相关行程!");

            journey_history_rl.addView(rl);
        }


    }


    /**
     * 删除的对话框
     */
    View.OnClickListener clickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) ((RelativeLayout) v.getParent().getParent()).getChildAt(0);
            log("点击删除");
            final String proId = tv.getText().toString();//噪音测试记录的id
            new AlertDialog.Builder(context)
                    .setTitle("是否删除？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MainActivity.db.delete("t_car_sound", " Id is ? ", new String[]{proId});


                            initData();


                        }
                    })
                    .create().show();//删除对话框

        }
    };

    /**
     * 获取需要显示的数据库游标的数据
     *
     * @return
     */
    public Cursor getCursorData() {
        Cursor cursor;
        if (testType == 6) {
            // Noise tests are filtered by the VIN returned from DbUtils.queryCarVin(), passed as a
            // bound argument. SQLite "is" compares like "=" but also matches NULL to NULL.
            cursor = DbUtils.getDb(context).rawQuery("select * from t_car_sound where VinCode is ?", new String[]{String.valueOf(DbUtils.queryCarVin())});
        } else {
            // testType is concatenated into the SQL as a number, so every TestTypeId equal to it
            // is returned.
            cursor = DbUtils.getDb(context).rawQuery("select * from t_profession_test where TestTypeId is " + testType, null);
        }
        return cursor;
    }

    /**
     * 点击历史行程的事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            log("点击rl");
            RelativeLayout relativeLayout = (RelativeLayout) v;
            TextView tv = (TextView) relativeLayout.getChildAt(0);

            String professionId = tv.getText().toString();//专业测试的id

            String ImagePath;


            Cursor cursor = DbUtils.getDb(context).rawQuery("Select * from t_profession_his_image where ProfessionId is " + professionId, null);
            //有图片就查看图片
            if (cursor.getCount() > 0) {
                // Only the first image row is checked, even when the test has several images.
                cursor.moveToNext();
                ImagePath = cursor.getString(cursor.getColumnIndex("ImagePath"));
                if (null != ImagePath && ImagePath.length() > 0) {
                    File file = new File(ImagePath);
                    if (file.exists()) {
                        Intent it = new Intent(context, ProImageActivity.class);
                        it.putExtra("Id", professionId);
                        startActivity(it);
                    } else {
                        GeneralHelper.toastShort(context, "未找到相关历史图片！");
                    }
                } else {
                    GeneralHelper.toastShort(context, "未找到相关历史图片！");
                }
            } else {
                GeneralHelper.toastShort(context, "未找到相关历史图片！");
            }
        }
    };

    /**
     * For a list item laid out as a LinearLayout whose first child holds the id TextView at index
     * 2. It only sets the result; the activity stays open until finished elsewhere.
     */
    private class JourneyHistoryOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LinearLayout linearLayout = (LinearLayout) view;
            LinearLayout ll = (LinearLayout) linearLayout.getChildAt(0);
            TextView tv = (TextView) ll.getChildAt(2);
            final String TravelSummarizeId = tv.getText().toString();
            //返回行程数据ID
            Intent it = new Intent();
            it.putExtra("TravelSummarizeId", TravelSummarizeId);

            ProfessionHisActivity.this.setResult(EXIST_JOURNEY_DATA, it);
        }
    }


    /**
     * Builds an "Id is ? or Id is ? ..." clause from arr and sets IsHadRoute to 1 on
     * t_travel_data_summarize. A null array does nothing.
     */
    private void updateSummarize(String[] arr) {
        if (null != arr) {
            String whereStr = " Id is  ? ";
            for (int i = 0; i < arr.length; i++) {
                whereStr += " or Id is ? ";
            }

            ContentValues values = new ContentValues();
            values.put("IsHadRoute", 1);
            MainActivity.db.update("t_travel_data_summarize", values, whereStr, arr);
        }
    }

    /**
     * Same update as above, but stores the given IsHadRouteValue text.
     */
    private void updateSummarize(String[] arr, String IsHadRouteValue) {
        if (null != arr) {
            String whereStr = " Id is  ? ";
            for (int i = 0; i < arr.length; i++) {
                whereStr += " or Id is ? ";
            }
            ContentValues values = new ContentValues();
            values.put("IsHadRoute", IsHadRouteValue);
            MainActivity.db.update("t_travel_data_summarize", values, whereStr, arr);
        }
    }

    /**
     * Collects the distinct TravelSummarizeId values from t_car_coordinate into an array of the
     * same size. The id equal to GetDataAsyncTask.travelSummarizeId is replaced by "0" so the
     * positions stay filled; for example 3, 7, 9 with 7 current gives {"3","0","9"}. It returns
     * null when there are no rows.
     */
    private String[] querySummarize() {
        //查询对应的行程数据集合
        Cursor sumCursor = MainActivity.db.rawQuery("select distinct(TravelSummarizeId) from t_car_coordinate", null);
        String[] strArr = null;
        int i = 0;
        if (sumCursor.getCount() > 0) {
            strArr = new String[sumCursor.getCount()];
            while (sumCursor.moveToNext()) {
                String TravelSummarizeId = sumCursor.getString(sumCursor.getColumnIndex("TravelSummarizeId"));
                if (!TravelSummarizeId.equals(GetDataAsyncTask.travelSummarizeId)) {
                    strArr[i] = TravelSummarizeId;
                    i++;
                } else {
                    strArr[i] = "0";
                    i++;
                }
            }
        }
        return strArr;
    }

    //加载显示数据
    private void showJourneyData() {
        String[] IdArray;
        String sql = "select Id,Dist,StartDate from t_travel_data_summarize where Id = ";
        // The distinct ids feed both IdArray and the OR list appended to the query.
        Cursor IdArrayCursor = MainActivity.db.rawQuery("select distinct(TravelSummarizeId) from t_car_coordinate", null);
        IdArray = new String[IdArrayCursor.getCount()];
        int i = 0;
        if (IdArrayCursor.getCount() != 0) {
            while (IdArrayCursor.moveToNext()) {
                IdArray[i] = IdArrayCursor.getString(IdArrayCursor.getColumnIndex("TravelSummarizeId"));
                // Every id except the last is followed by " or id = ", and the last by ";". For
                // ids 3 and 7 the query ends "where Id = 3 or id = 7;".
                if (i != (IdArrayCursor.getCount() - 1)) {
                    sql += IdArray[i] + " or id = ";
                } else {
                    sql += IdArray[i] + ";";
                }
                i++;
            }
            Cursor cursor = MainActivity.db.rawQuery(sql, null);
            int j = cursor.getCount();
            if (j != 0) {
                if (cursor.getCount() == 1) {
                    while (cursor.moveToNext()) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Sequence", j + "");
                        map.put("TravelSummarizeId", cursor.getString(cursor.getColumnIndex("Id")));
                        String dist = cursor.getString(cursor.getColumnIndex("Dist"));
                        // Text longer than five characters is cut to four, for example "12.3456"
                        // becomes "12.3", while "12.34" stays unchanged.
                        if (dist.length() > 5) {
                            dist = dist.substring(0, 4);
                        }
                        map.put("Dist", dist);
                        map.put("Time", cursor.getString(cursor.getColumnIndex("StartDate")));
                        dataList.add(map);
                    }
                    j--;
                } else {
                    // Reads the rows from last to first. On the first pass j still equals the
                    // count, so the cursor jumps back to the last row. With 3 rows it reads rows
                    // 2, 1 and 0 with Sequence 3, 2 and 1, and stops when moveToPrevious fails at
                    // row 0.
                    cursor.moveToLast();
                    while (cursor.moveToPrevious()) {
                        if (j == cursor.getCount()) {
                            cursor.moveToLast();
                        }
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Sequence", j + "");
                        map.put("TravelSummarizeId", cursor.getString(cursor.getColumnIndex("Id")));
                        String dist = cursor.getString(cursor.getColumnIndex("Dist"));
                        if (dist.length() > 5) {
                            dist = dist.substring(0, 4);
                        }
                        map.put("Dist", dist);
                        map.put("Time", cursor.getString(cursor.getColumnIndex("StartDate")));
                        dataList.add(map);
                        j--;
                    }
                }
                routeHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    //업데이트 검색 style
    private void updateBtnUI(Button btn) {
        // Resets all five filter buttons to half_translate, then highlights the one given.
        jou_btn_search_dist.setBackgroundColor(getResources().getColor(R.color.half_translate));
        jou_btn_search_all.setBackgroundColor(getResources().getColor(R.color.half_translate));
        jou_btn_search_car.setBackgroundColor(getResources().getColor(R.color.half_translate));
        jou_btn_search_number.setBackgroundColor(getResources().getColor(R.color.half_translate));
        jou_btn_search_date.setBackgroundColor(getResources().getColor(R.color.half_translate));

        btn.setBackgroundColor(getResources().getColor(R.color.white_pagerview_text));
    }


    View.OnClickListener BtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.journery_iv_search) {
                // isShown is true only when the panel and its ancestors are visible. Closing the
                // panel simulates a click on "all", which redraws the full list; opening it only
                // highlights "all".
                if (journey_history_ll_search.isShown()) {
                    //关闭
                    journey_history_ll_search.setVisibility(View.GONE);

                    BtnOnClickListener.onClick(jou_btn_search_all);
                } else {
                    //显示
                    updateBtnUI(jou_btn_search_all);

                    journey_history_ll_search.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.jou_btn_search_date) {
                updateBtnUI(jou_btn_search_date);
                // Newest first, so addDateListView's skip of consecutive duplicates collapses
                // tests from the same day into one choice.
                String sql = "Select TestTime from t_profession_test where TestTypeId is " + testType + " order by TestTime desc";
                Cursor cursor = MainActivity.db.rawQuery(sql, null);
                SEARCH_TYPE = TYPE_DATE;
                addDateListView(cursor);
            } else if (id == R.id.jou_btn_search_number) {
                updateBtnUI(jou_btn_search_number);
                // Returns the t_vin ids of vehicles that have tests of this type;
                // addNumberListView maps them to cars in carList.
                String sql = "Select Id from t_vin where VinCode in (select VinCode from t_profession_test where TestTypeId is " + testType + ")";
                Cursor cursor = MainActivity.db.rawQuery(sql, null);
                SEARCH_TYPE = TYPE_NUMBER;
                addNumberListView(cursor);
            } else if (id == R.id.jou_btn_search_car) {
                updateBtnUI(jou_btn_search_car);
                // Car mode uses the same car query as plate mode; addNumberListView groups by
                // series instead of plate when SEARCH_TYPE is TYPE_CAR.
                String sql = "Select Id from t_vin where VinCode in (select VinCode from t_profession_test where TestTypeId is " + testType + ")";
                Cursor cursor = MainActivity.db.rawQuery(sql, null);
                SEARCH_TYPE = TYPE_CAR;
                addNumberListView(cursor);
            } else if (id == R.id.jou_btn_search_dist) {
                updateBtnUI(jou_btn_search_dist);
                // The distance choices are fixed ranges, so no query runs until one is clicked.
                SEARCH_TYPE = TYPE_DIST;
                addDistListView();
            } else if (id == R.id.jou_btn_search_all) {
                updateBtnUI(jou_btn_search_all);
                initData();
            }
        }
    };

    /**
     * The subset of carList matched by the latest plate or series query. itemsOnClickListener
     * scans it to turn a chosen label back into t_vin ids.
     */
    ArrayList<Car> haveRouteVinList;

    /**
     * Pairs a test id with its mileage in whole kilometres for range filtering.
     */
    class DistBean {
        public int id;
        public long dist;

        public DistBean(int id, long dist) {
            this.id = id;
            this.dist = dist;
        }
    }

    /**
     * Loads every test of this type with TestMileage/1000 as Dist, read as a long. For example
     * 45300 becomes 45, which falls into 40~60. It then returns a cursor over the tests whose
     * distance is in range.
     */
    private Cursor compareDist(long start, long end) {
        ArrayList<DistBean> tempDistList = new ArrayList<DistBean>();//全部
        ArrayList<Integer> tempIdList = new ArrayList<Integer>();//合格的

        String sql1 = "select Id,TestMileage/1000 as Dist from t_profession_test where TestTypeId is " + testType;
        Cursor cursor = MainActivity.db.rawQuery(sql1, null);
        if (cursor.getCount() > 0) {
            long dist;
            int id;

            while (cursor.moveToNext()) {
                dist = cursor.getLong(cursor.getColumnIndex("Dist"));
                id = cursor.getInt(cursor.getColumnIndex("Id"));

                tempDistList.add(new DistBean(id, dist));
            }

        }

        // An end below 1 means open-ended, which the "300KM以上" choice uses by passing 0.
        if (end < 1) {
            for (DistBean d : tempDistList) {
                if (d.dist >= start) {
                    tempIdList.add(d.id);
                }
            }
        } else {
            for (DistBean d : tempDistList) {
                // The lower bound is inclusive and the upper bound exclusive, so a test of exactly
                // 20 falls into 20~40.
                if ((d.dist >= start) & (d.dist < end)) {
                    tempIdList.add(d.id);
                }
            }
        }

        if (tempIdList.size() > 0) {
            String sql2 = "";
            for (int i : tempIdList) {
                sql2 += " or Id = " + i;
            }

            if (sql2.length() > 0) {
                // Drops the leading " or". For ids 4 and 9, " or Id = 4 or Id = 9" becomes " Id =
                // 4 or Id = 9".
                sql2 = sql2.substring(3, sql2.length());

                String sql3 = "select * from t_profession_test where " + sql2;

                Cursor cursor3 = MainActivity.db.rawQuery(sql3, null);

                return cursor3;
            }

        }
        // Returns null when no test is in range; showJourneyData2 then shows the no-result row.
        return null;
    }

    /**
     * Click on a filter choice. It reads the label from the row's first child and, depending on
     * SEARCH_TYPE, runs the matching t_profession_test query and draws the result with
     * showJourneyData2.
     */
    View.OnClickListener itemsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RelativeLayout rl = (RelativeLayout) v;
            TextView text = (TextView) rl.getChildAt(0);
            String data = text.getText().toString();

            if (SEARCH_TYPE.equals(TYPE_DATE)) {
                // Matches tests whose TestTime begins with the chosen label text.
                Cursor cursor = MainActivity.db.rawQuery("select * from t_profession_test where TestTime like ? and TestTypeId is " + testType, new String[]{data + "%"});
                showJourneyData2(cursor);
            } else if (SEARCH_TYPE.equals(TYPE_NUMBER)) {
                //查询全部
                String sql1 = "select * from t_profession_test where TestTypeId is " + testType;

                String sql2 = "";
                for (Car c : haveRouteVinList) {

                    // Several cars can share a plate; each one adds its own OR clause.
                    if (data.equals(c.number)) {//选定车牌
                        sql2 += " or VinCode in (select VinCode from t_vin where Id is " + c.id + ")";//车架号
                    }
                }

                if (sql2.length() > 0) {
                    // Removes the leading " or " (four characters). When no car matches, nothing
                    // is redrawn and the choices stay on screen.
                    sql2 = sql2.substring(4, sql2.length());

                    String sql3 = "Select * from ( " + sql1 + " ) where " + sql2;

                    Cursor cursor = MainActivity.db.rawQuery(sql3, null);
                    showJourneyData2(cursor);
                }
            } else if (SEARCH_TYPE.equals(TYPE_CAR)) {
                //查询全部
                String sql1 = "select * from t_profession_test where TestTypeId is " + testType;
                String sql2 = "";

                for (Car c : haveRouteVinList) {
                    // The "未知车系" label stands for cars stored with an empty series, so it is
                    // compared as "".
                    if (data.equals("未知车系")) {
                        data = "";
                    }
                    if (data.equals(c.series)) {//选定车系
                        sql2 += " or VinCode in (select VinCode from t_vin where Id is " + c.id + ")";//车架号
                    }
                }

                if (sql2.length() > 0) {
                    sql2 = sql2.substring(4, sql2.length());

                    String sql3 = "Select * from (" + sql1 + ") where " + sql2;

                    Cursor cursor = MainActivity.db.rawQuery(sql3, null);

                    showJourneyData2(cursor);
                }
            } else if (SEARCH_TYPE.equals(TYPE_DIST)) {
                // For "20~40KM", i=2 and j=5, giving start 20 and end 40. For "300KM以上", i=-1 and
                // j=3, giving start 300 with an open end. These positions depend on the label
                // format built in addDistListView.
                int i = data.indexOf("~");
                int j = data.indexOf("K");
                if (i > 0) {
                    String start = data.substring(0, i);
                    String end = data.substring(i + 1, j);

                    long start2 = Long.parseLong(start);
                    long end2 = Long.parseLong(end);
                    Cursor cursor = compareDist(start2, end2);
                    showJourneyData2(cursor);
                } else {
                    String start = data.substring(0, j);
                    long start2 = Long.parseLong(start);
                    Cursor cursor = compareDist(start2, 0);
                    showJourneyData2(cursor);
                }
            }
        }

    };

    /**
     * Label of the previous date choice, used by addDateListView to skip consecutive duplicates.
     */
    String tempDate = "";

    //通过日期搜索history
    private void addDateListView(Cursor cursor) {
        tempDate = "临时值";
        journey_history_rl.removeAllViews();

        if (cursor != null && cursor.getCount() > 0) {
            // The date query selects only TestTime, so column 0 is that column.
            String[] columnArr = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);
                rl.setId(rl_id);
                rl.setOnClickListener(itemsOnClickListener);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, rl_id - 1);
                rl.setLayoutParams(params);

                TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);
                if (SEARCH_TYPE.equals(TYPE_DATE)) {
                    String db_Date = cursor.getString(cursor.getColumnIndex(columnArr[0]));

                    String data = DateTime.getDateFromTimestamp(db_Date);

                    tv_data.setText(data);

                    // A skipped duplicate does not advance rl_id, so the next added row still
                    // anchors BELOW the last row actually added.
                    if (!tempDate.equals(data)) {
                        journey_history_rl.addView(rl);

                        rl_id++;
                    }


                    tempDate = data;
                }

            }
        } else {
            RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);
            TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);
            tv_data.setText("未找到相关行程!");

            journey_history_rl.addView(rl);
        }
    }

    //通过车牌搜索
    private void addNumberListView(Cursor cursor) {
        // Draws one choice per distinct plate or series, depending on SEARCH_TYPE, for the
        // vehicles returned by the cursor.
        journey_history_rl.removeAllViews();

        tempList = new ArrayList<String>();

        haveRouteVinList = new ArrayList<Car>();//有路线的车架号

        if (cursor != null && cursor.getCount() > 0) {
            String[] columnArr = cursor.getColumnNames();

            //先找到有路线的车架号
            while (cursor.moveToNext()) {

                int vinId = cursor.getInt(cursor.getColumnIndex(columnArr[0]));
                if (null == carList) {
                    // Without carList it returns with the container already cleared and shows no
                    // message.
                    return;
                }
                //找到对应的车架对应的车牌、车型
                for (Car c : carList) {
                    if (vinId == c.id) {
                        haveRouteVinList.add(c);
                        break;
                    }
                }
            }

            //然后遍历
            for (Car c : haveRouteVinList) {
                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);
                rl.setId(rl_id);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, rl_id - 1);
                rl.setLayoutParams(params);

                rl.setOnClickListener(itemsOnClickListener);
                TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);
                if (SEARCH_TYPE.equals(TYPE_NUMBER)) {
                    tv_data.setText(c.number);
                    // Duplicates are skipped before addView, and rl_id advances only for rows that
                    // are added, keeping the BELOW chain unbroken.
                    boolean isAdded = tempList.contains(c.number);
                    if (!isAdded) {
                        journey_history_rl.addView(rl);

                        rl_id++;
                        tempList.add(c.number);
                    }
                } else {
                    String series;
                    if (null != c.series) {
                        if (c.series.equals("")) {
                            series = "未知车系";
                        } else {
                            series = c.series;
                        }
                    } else {
                        series = "未知车系";
                    }
                    tv_data.setText(series);
                    // Duplicates are checked on the raw series value, while the label shows "未知车系"
                    // for a null or empty one.
                    boolean isAdded = tempList.contains(c.series);
                    if (!isAdded) {
                        journey_history_rl.addView(rl);

                        rl_id++;
                        tempList.add(c.series);
                    }
                }
            }
        } else {
            RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);
            TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);

            tv_data.setText("未找到信息!");

            journey_history_rl.addView(rl);
        }
    }

    private void addDistListView() {
        journey_history_rl.removeAllViews();

        // Consecutive bounds form the ranges, for example "0~20KM". The last bound becomes
        // "300KM以上". itemsOnClickListener parses these labels, so both places must stay in step.
        int[] arr = new int[]{0, 20, 40, 60, 100, 150, 200, 300};
        for (int i = 0; i < arr.length; i++) {
            RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);
            rl.setId(rl_id);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, rl_id - 1);
            rl.setLayoutParams(params);

            rl.setOnClickListener(itemsOnClickListener);
            TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);

            if (i == (arr.length - 1)) {
                tv_data.setText(arr[i] + "KM以上");
            } else {
                tv_data.setText(arr[i] + "~" + arr[i + 1] + "KM");
            }
            journey_history_rl.addView(rl);

            rl_id++;
        }
    }

    /**
     * Set from the intent in onCreate, after this initializer has already run.
     */
    private int testType = 0;

    public void log(String str) {
        Log.i("override Journey", ":" + str);
    }


    /**
     * Values that SEARCH_TYPE is compared against with equals.
     */
    final String TYPE_DATE = "TYPE_DATE";
    final String TYPE_NUMBER = "TYPE_NUMBER";
    final String TYPE_CAR = "TYPE_CAR";
    final String TYPE_DIST = "TYPE_DIST";


}
