package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in of the backend's static host (static.example): the files it holds, each served by its
 * path. Among them the invite picture that the album invite shares (InviteView), a placeholder
 * made here: one lemon-yellow disc on white.
 */
public final class StaticServer {

    private static final String HOST = "static.example";

    private StaticServer() {
    }

    static void register() {
        byte[] invite = disc();
        StandIns.handle(HOST, "GET", "oven/20190109/26/4b/9072778755327637.png", req -> new StandIns.Reply(200, "image/png", invite));
    }

    private static byte[] disc() {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 200);
        g.setColor(new Color(0xFFD600));
        g.fillOval(20, 20, 160, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
