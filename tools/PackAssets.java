import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the vLn asset that ResourceLoader reads: big-endian int sections of (type, size); type 1
 * holds (id, length, PNG bytes) entries, type 2 the UTF-8 "id=text" lines, type -1 ends it.
 * Usage: java PackAssets.java SOURCE_DIR CRUNCHED_DIR OUTPUT. Images are SOURCE_DIR/ID.png; a
 * nine-patch ID.9.png is taken as aapt crunched it, from CRUNCHED_DIR/ID.png.
 */
public class PackAssets {
	public static void main(String[] args) throws Exception {
		Map<Integer, File> images = new TreeMap<>();
		for (File file : new File(args[0]).listFiles()) {
			String name = file.getName();
			if (name.matches("\\d+\\.9\\.png")) {
				images.put(Integer.valueOf(name.split("\\.")[0]), new File(args[1], name.replace(".9.png", ".png")));
			} else if (name.matches("\\d+\\.png")) {
				images.put(Integer.valueOf(name.split("\\.")[0]), file);
			}
		}
		ByteArrayOutputStream imageSection = new ByteArrayOutputStream();
		DataOutputStream entries = new DataOutputStream(imageSection);
		for (Map.Entry<Integer, File> image : images.entrySet()) {
			byte[] png = Files.readAllBytes(image.getValue().toPath());
			entries.writeInt(image.getKey());
			entries.writeInt(png.length);
			entries.write(png);
		}
		byte[] strings = Files.readAllBytes(new File(args[0], "strings.txt").toPath());
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(args[2]))) {
			out.writeInt(1);
			out.writeInt(imageSection.size());
			imageSection.writeTo(out);
			out.writeInt(2);
			out.writeInt(strings.length);
			out.write(strings);
			out.writeInt(-1);
		}
	}
}
