package app;

import android.content.Context;
import android.widget.Toast;

import com.braneza.marathon.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import framework.database.vender.activeandroid.app.Application;
import plugin.debug.model.DebugMessageModel;

/**
 * The application singleton, with the shared image loader and its display options.
 */
public class ElephantApp extends Application {

    private static ElephantApp instance;

    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    // 图片（加载中或失败时显示默认图）
    public static DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_image)
            .showImageForEmptyUri(R.drawable.default_image)
            .showImageOnFail(R.drawable.default_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static ElephantApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, which already reaches DataCenter.getInstance() and so this.
        instance = this;
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Debug environment only: shows how many requests are still in flight.
     */
    public void showBug(Context context) {
        Toast.makeText(context, "请求中：" + DebugMessageModel.sendingMessageList.size(), Toast.LENGTH_LONG).show();
    }
}
