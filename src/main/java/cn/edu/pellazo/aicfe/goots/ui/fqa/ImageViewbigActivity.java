/*
 * Shows images full screen in a ViewPager and can save the one on screen. The URL list comes
 * either straight from the intent, through startWithDocuments, or over the network for start. On
 * the network path, a resource-detail request yields an asset id (the first catalog entry's, or
 * the asset_id extra as a fallback). That id goes to a document request whose hosts and file names
 * are turned into URLs. Both paths fill imageUrls, which the pager adapter reads. Tapping an image
 * closes the screen, and the save button passes the current page's URL to ImageSaver.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesDetailBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.ResourceApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.DocumentBean;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 大图浏览界面
 */
public class ImageViewbigActivity extends BaseActivity {
    /**
     * The pager's backing list, filled once from the intent or replaced by loadDocumentImages.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ViewPager viewPager;
    private TextView saveButton;
    private TextView cancelButton;
    /**
     * Holds the image view of whichever page was created last, which is not necessarily the page
     * on screen.
     */
    private ImageView bigImage;
    private String state;
    /**
     * Updated in onPageSelected and read by the save button; it starts at 0.
     */
    private int currentIndex; // 当前页索引
    /**
     * Read from the index extra only on the document-list path; otherwise the pager opens at 0.
     */
    private int initialIndex; // 初始位置索引


    /**
     * Each page is a single inflated view that serves as both the page key and the displayed view,
     * which is why isViewFromObject compares identity.
     */
    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(@NonNull @NotNull View view, @NonNull @NotNull Object object) {
            return view == object;
        }


        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public void destroyItem(@NonNull @NotNull ViewGroup container, int position, @NonNull @NotNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public @NonNull @NotNull Object instantiateItem(@NonNull @NotNull ViewGroup container, int position) {
            View itemView = LayoutInflater.from(ImageViewbigActivity.this).inflate(R.layout.img_item, null);
            bigImage = itemView.findViewById(R.id.imgbig);
            // A page with an empty URL still gets a view, but it shows no image and does not close
            // on tap.
            if (imageUrls != null && !TextUtils.isEmpty(imageUrls.get(position))) {
                Glide.with(ImageViewbigActivity.this).load(imageUrls.get(position)).into(bigImage);
                bigImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            container.addView(itemView);
            return itemView;
        }
    };

    /**
     * 根据docid转码文档资源
     */
    private void loadDocumentImages(String docid, String upload_origin) {
        // Requests the converted document by id, adding upload_origin only when it is non-empty.
        // Only the first host and the first file of type "image" are used.
        Map<String, String> query = new HashMap<>();
        query.put("document_id", docid);
        if (!TextUtils.isEmpty(upload_origin)) {
            query.put("upload_origin", upload_origin);
        }

        ApiClient.createDocument(ResourceApi.class).getDocumentUrl(query)
                .enqueue(new Callback<DocumentBean>() {
                    @Override
                    public void onFailure(Call<DocumentBean> call, Throwable t) {
                        ToastHelper.showToastText("获取资源内容失败");
                    }

                    @Override
                    public void onResponse(Call<DocumentBean> call, Response<DocumentBean> response) {
                        if (response.isSuccessful()) {
                            DocumentBean bean = response.body();
                            // No URL can be built without a host, so this case shows the same
                            // conversion-failure message as a non-2xx answer.
                            if (bean != null && bean.getHosts() != null && bean.getHosts().size() != 0) {
                                String host = bean.getHosts().get(0);
                                if (bean.getFiles() != null) {
                                    List<DocumentBean.Files> files = bean.getFiles();
                                    if (files != null && files.size() > 0) {
                                        for (DocumentBean.Files file : files) {
                                            if (TextUtils.equals(file.getType(), "image")) {
                                                if (file.getFile_names() != null && file.getFile_names().size() > 0) {
                                                    ArrayList<String> urls = new ArrayList<>();
                                                    for (String name : file.getFile_names()) {
                                                        // Each URL is the host, then the path followed by
                                                        // "/" when the path is non-empty, then the file
                                                        // name. Host "H", path "p" and name "1.png" give
                                                        // "Hp/1.png", and with an empty path they give
                                                        // "H1.png".
                                                        String finalUrl = host + (!TextUtils.isEmpty(file.getPath()) ? file.getPath() + "/" : "") + name;
                                                        urls.add(finalUrl);
                                                    }
                                                    // 先清空原有数据
                                                    imageUrls.clear();
                                                    pagerAdapter.notifyDataSetChanged(); // 清空后刷新一次
                                                    // 再添加新数据
                                                    imageUrls.addAll(urls);
                                                    pagerAdapter.notifyDataSetChanged(); // 添加完成后再次刷新
                                                }
                                                // Stops after the first image-type entry, even when
                                                // it has no file names, so later image entries are
                                                // never read.
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                ToastHelper.showToastText("文件转码失败");
                            }


                        } else {
                            ToastHelper.showToastText("文件转码失败");
                        }
                    }
                });
    }

    /**
     * 加载资源详情
     */
    private void loadResourceDetail(String resourceId) {
        // Fetches the resource. If its catalog is missing, empty or starts with null, it falls
        // back to the asset_id extra and that extra's upload_origin. Otherwise it uses the first
        // catalog entry's asset id together with the resource's own upload origin. A network
        // failure or a missing asset_id extra shows a toast. A non-2xx answer, an empty body or an
        // empty catalog asset id does nothing.
        ApiClient.createResource(ResourceApi.class)
                .getResource(resourceId)
                .enqueue(new Callback<GootsResourcesDetailBean>() {
                    @Override
                    public void onFailure(Call<GootsResourcesDetailBean> call, Throwable t) {
                        ToastHelper.showToastText("当前资源暂无内容");
                    }

                    @Override
                    public void onResponse(Call<GootsResourcesDetailBean> call, Response<GootsResourcesDetailBean> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            GootsResourcesDetailBean bean = response.body();
                            if (bean.getCatalog() == null || bean.getCatalog().size() <= 0 || bean.getCatalog().get(0) == null) {
                                if (!TextUtils.isEmpty(getIntent().getStringExtra("asset_id"))) {
                                    String upload_origin = "";
                                    if (!TextUtils.isEmpty(getIntent().getStringExtra("upload_origin"))) {
                                        upload_origin = getIntent().getStringExtra("upload_origin");
                                    }
                                    loadDocumentImages(getIntent().getStringExtra("asset_id"), upload_origin);
                                } else {
                                    ToastHelper.showToastText("当前资源暂无内容");

                                }
                            } else {
                                GootsResourcesDetailBean.CatalogBean catalog = bean.getCatalog().get(0);
                                if (!TextUtils.isEmpty(catalog.getAsset_id())) {
                                    loadDocumentImages(catalog.getAsset_id(), bean.getUpload_origin());
                                }
                            }
                        }
                    }
                });
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        saveButton = findViewById(R.id.btn_save);
        // The value "conceal" in the state extra hides the save button; any other value, or none,
        // shows it.
        if (state != null && state.equals("conceal")) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
        cancelButton = findViewById(R.id.btn_cancle);

        // Posted with a 100 ms delay so the jump to initialIndex runs after setAdapter below. For
        // a non-zero index, setCurrentItem then fires onPageSelected, which keeps currentIndex in
        // step.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(initialIndex);
            }
        }, 100);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 页面滚动过程中回调
                // 这里可以留空，如果不需要处理滚动过程的事件
            }

            @Override
            public void onPageSelected(int position) {
                // 当前页改变时更新
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 页面滚动状态改变
                // 这里可以留空，如果不需要处理滚动状态改变的事件
            }
        });
        // 设置保存按钮点击事件
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against an empty list, for example while the document request is still
                // pending or after it failed.
                if (currentIndex < 0 || currentIndex >= imageUrls.size()) {
                    return;
                }
                String currentUrl = imageUrls.get(currentIndex);
                ImageSaver.saveImage(ImageViewbigActivity.this, currentUrl);

            }

        });

    }


    /**
     * Adds only non-empty extras, so onCreate can choose its branch by checking for emptiness.
     * When both resource_id and asset_id are given, resource_id wins, and upload_origin is kept
     * for the asset fallback.
     */
    public static void start(Activity activity, String resourceId, String assetId, String upload_origin) {
        Intent intent = new Intent(activity, ImageViewbigActivity.class);
        if (!TextUtils.isEmpty(resourceId)) {
            intent.putExtra("resource_id", resourceId);
        }

        if (!TextUtils.isEmpty(assetId)) {
            intent.putExtra("asset_id", assetId);
        }

        if (!TextUtils.isEmpty(upload_origin)) {
            intent.putExtra("upload_origin", upload_origin);
        }
        activity.startActivity(intent);
    }

    /**
     * 直接浏览给定的图片地址列表
     *
     * @param documents 图片地址列表
     * @param index     初始显示的位置
     */
    public static void startWithDocuments(Activity activity, ArrayList<String> documents, int index) {
        // Passes the URLs under the document key, which onCreate checks first, so this path needs
        // no network. The index picks the page shown first.
        Intent intent = new Intent(activity, ImageViewbigActivity.class);
        intent.putStringArrayListExtra("document", documents);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewbig);
        initTitleBar();
        // On API levels above 21, the storage permissions are requested with request code 1 when
        // write access is not granted. The request is asynchronous, so loading continues at once.
        if (Build.VERSION.SDK_INT > 21) {
            // 在需要权限的代码前先检查是否已经获取了权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 如果没有权限，则请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }


        // Sources are tried in order: a document list in the intent, then resource_id, then
        // asset_id. With none of them, the pager stays empty.
        if (getIntent() != null) {
            if (getIntent().getStringArrayListExtra("document") != null) {
                initialIndex = getIntent().getIntExtra("index", 0);

                if (!TextUtils.isEmpty(getIntent().getStringExtra("state"))) {
                    state = getIntent().getStringExtra("state");
                }
                imageUrls.addAll(getIntent().getStringArrayListExtra("document"));
            } else if (!TextUtils.isEmpty(getIntent().getStringExtra("resource_id"))) {
                loadResourceDetail(getIntent().getStringExtra("resource_id"));
            } else if (!TextUtils.isEmpty(getIntent().getStringExtra("asset_id"))) {
                String upload_origin = "";
                if (!TextUtils.isEmpty(getIntent().getStringExtra("upload_origin"))) {
                    upload_origin = getIntent().getStringExtra("upload_origin");
                }
                loadDocumentImages(getIntent().getStringExtra("asset_id"), upload_origin);
            }
        }


        // Runs after the branch above, so for a document list imageUrls is already filled when the
        // adapter is attached. The network paths fill it later and notify the adapter.
        initViews();
    }
}
