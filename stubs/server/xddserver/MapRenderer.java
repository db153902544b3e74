/*
 * Stand-in for the map renderer that the app fetches static map pictures from
 * (util/StaticMapLoader: GET /maps/api/staticmap on the map host, through the app's proxy, which
 * this server is). It draws no map: it answers a plain picture of one colour, of the size asked
 * for ("size" WIDTHxHEIGHT, up to 640 a side) and in the format asked for ("format", PNG by
 * default).
 */
package xddserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class MapRenderer {

    /** The host the app asks for map pictures. */
    static final String HOST = "maps.google.com";

    private static final Pattern SIZE = Pattern.compile("(\\d{1,4})x(\\d{1,4})");
    private static final int MAX_SIDE = 640;
    /** The picture's one colour, a pale land colour. */
    private static final int LAND = 0xe8e4d8;

    void render(Exchange ex) throws Exception {
        if (!ex.path.equals("/maps/api/staticmap")) {
            throw new ApiError(404, 0, "没有这个地图服务：" + ex.path);
        }
        Matcher size = SIZE.matcher(ex.param("size", ""));
        if (!size.matches()) {
            throw new ApiError(400, 0, "图片尺寸须为 宽x高");
        }
        int width = Integer.parseInt(size.group(1));
        int height = Integer.parseInt(size.group(2));
        if (width < 1 || height < 1 || width > MAX_SIDE || height > MAX_SIDE) {
            throw new ApiError(400, 0, "图片边长须为 1 到 " + MAX_SIDE);
        }
        String format = ex.param("format", "png");
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, LAND);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(picture, format, out)) {
            throw new ApiError(400, 0, "不支持这种格式：" + format);
        }
        ex.bytes(200, "image/" + (format.equals("jpg") ? "jpeg" : format), out.toByteArray());
    }
}
