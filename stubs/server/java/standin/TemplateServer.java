/*
 * Serves an in-memory list of generated templates through LemonBackend routes. add() draws
 * frameCount frames of a disc moving left to right (x from 0 to 180), then builds three files from
 * them: a zip of the frames as PNGs, a PNG thumbnail of the first frame, and a GIF preview with
 * each frame flattened onto white. It stores them under the next id, with download URLs built from
 * Config.lemonServerConfig.baseUrl. file() picks the bytes by content type and answers 404 for an
 * id not held.
 */
package standin;

import com.iqiyi.lemon.service.data.Config;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in of the backend's GIF template calls (operation/api/v1/templates): the template list, and each
 * template's thumbnail (PNG), preview (GIF) and frames (a zip of PNGs), fetched by the URLs the
 * list gives. Templates are kept in memory; add() makes one, its frames a disc that crosses the
 * picture on a clear ground. Two are there from the start.
 */
public final class TemplateServer {

    private static final int SIZE = 240;
    private static final Map<Integer, Template> templates = new LinkedHashMap<>();
    private static int nextId = 1;

    private static final class Template {
        final Map<String, Object> bean = new LinkedHashMap<>();
        final byte[] thumbnail;
        final byte[] preview;
        final byte[] zip;

        Template(byte[] thumbnail, byte[] preview, byte[] zip) {
            this.thumbnail = thumbnail;
            this.preview = preview;
            this.zip = zip;
        }
    }

    private TemplateServer() {
    }

    static void register() {
        LemonBackend.handle("GET", "operation/api/v1/templates", req -> {
            List<Object> list = new ArrayList<>();
            synchronized (templates) {
                for (Template template : templates.values()) {
                    list.add(template.bean);
                }
            }
            return LemonBackend.ok(list);
        });
        LemonBackend.handle("GET", "operation/api/v1/templates/thumbnail_download/{id}", req -> file(req, "image/png"));
        LemonBackend.handle("GET", "operation/api/v1/templates/preview_download/{id}", req -> file(req, "image/gif"));
        LemonBackend.handle("GET", "operation/api/v1/templates/template_download/{id}", req -> file(req, "application/zip"));
        try {
            add("挥手", 24, 0, 23, 0x42A5F5);
            add("跳跳", 36, 6, 29, 0xFF7043);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds a template of frameCount frames of the given colour, recorded from frame start to end;
     * returns its id.
     */
    public static int add(String name, int frameCount, int start, int end, int rgb) throws IOException {
        List<BufferedImage> frames = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            BufferedImage frame = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = frame.createGraphics();
            g.setColor(new Color(rgb));
            int x = (SIZE - 60) * i / Math.max(1, frameCount - 1);
            g.fillOval(x, SIZE - 80, 60, 60);
            g.dispose();
            frames.add(frame);
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < frames.size(); i++) {
                out.putNextEntry(new ZipEntry(String.format("%03d.png", i)));
                ImageIO.write(frames.get(i), "png", out);
                out.closeEntry();
            }
        }
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
        ImageIO.write(frames.get(0), "png", thumbnail);
        ByteArrayOutputStream preview = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(preview)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (BufferedImage frame : frames) {
                BufferedImage opaque = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = opaque.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, SIZE, SIZE);
                g.drawImage(frame, 0, 0, null);
                g.dispose();
                writer.writeToSequence(new IIOImage(opaque, null, null), null);
            }
            writer.endWriteSequence();
        }
        writer.dispose();

        Template template = new Template(thumbnail.toByteArray(), preview.toByteArray(), zip.toByteArray());
        synchronized (templates) {
            int id = nextId++;
            String base = Config.lemonServerConfig.baseUrl + "operation/api/v1/templates/";
            template.bean.put("id", id);
            template.bean.put("name", name);
            template.bean.put("frameCount", frameCount);
            template.bean.put("backStatus", "NORMAL");
            template.bean.put("defaultDoc", name);
            template.bean.put("fontSize", 40);
            template.bean.put("fontColor", "FFFFFF");
            template.bean.put("thumbnailUrl", base + "thumbnail_download/" + id);
            template.bean.put("previewUrl", base + "preview_download/" + id);
            template.bean.put("templateUrl", base + "template_download/" + id);
            template.bean.put("updateTime", String.valueOf(System.currentTimeMillis()));
            Map<String, Object> bound = new LinkedHashMap<>();
            bound.put("start", start);
            bound.put("end", end);
            template.bean.put("templateBound", bound);
            templates.put(id, template);
            return id;
        }
    }

    /** Takes a template off the backend: the list leaves it out and its files answer 404. */
    public static void remove(int id) {
        synchronized (templates) {
            templates.remove(id);
        }
    }

    private static Object file(StandIns.Request req, String type) {
        Template template;
        synchronized (templates) {
            template = templates.get(Integer.valueOf(req.param("id")));
        }
        if (template == null) {
            return StandIns.Reply.json(404, StandIns.error("A00004", "no such template"));
        }
        byte[] body = type.equals("image/png") ? template.thumbnail
                : type.equals("image/gif") ? template.preview : template.zip;
        return new StandIns.Reply(200, type, body);
    }
}
