/*
 * Loads images from resource paths and keeps each one in a shared OrderedStore keyed by its path.
 * A later loadImage call with the same path returns the cached Image instead of reading the
 * resource again. removeImage drops one entry, so the next load of that path reads the resource
 * again.
 */
import javax.microedition.lcdui.Image;

/**
 *<code>ImageLoader</code>管理图像资源的加载和缓存
 *使用OrderedStore缓存已加载的图像
 *
 */
public final class ImageLoader {
    /**
     *使用的OrderedStore对象
     *作为键值对存储已加载的图像
     */
    public static OrderedStore imageCache = new OrderedStore();

    /**
     *加载指定路径的图像
     *缓存已加载的图像以避免重复加载
     *
     * @param filename 要加载的图像文件路径
     * @return 加载的图像对象，加载失败时返回null
     */
    public static Image loadImage(String filename) {
            // 获取缓存的Image对象
            Image cachedImage = (Image)imageCache.get(filename);
            // A failed load is never put in the cache, so a later call with the same path tries
            // createImage again and returns null again if it still fails.
            if (cachedImage == null) {
                    try {
                            // 加载新图像
                            Image loadImage = Image.createImage(filename);
                            
                            // 缓存加载的图像
                            imageCache.put(filename, loadImage);
                            System.out.println("load image:" + filename);
                            return loadImage;
                    } catch (Exception e) {
                            System.out.println("load image:" + filename + "  error");
                            return null;
                    }
            } else {
                    // 返回缓存的图像
                    return cachedImage;
            }
    }

    /**
     *从缓存中移除指定图像
     *
     * @param filename 要移除的图像文件路径
     */
    public static void removeImage(String filename) {
            imageCache.remove(filename);
    }
}
