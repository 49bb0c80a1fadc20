/*
 * Rewrites compiled class files in place so that references to the support library's ViewPager and
 * PagerAdapter name the androidx.viewpager.widget classes. main reads each named file whole and
 * relocate walks its constant pool entry by entry. Only the UTF-8 strings are rewritten; every
 * other byte is copied through.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Points class files built against the support library's ViewPager and PagerAdapter at
 * androidx.viewpager.widget, as a jetifier does: rewrites the matching UTF-8 entries of each
 * constant pool and copies the rest of the file as it is.
 * Usage: java build/Relocate.java file.class...
 */
public class Relocate {

	static final String FROM = "android/support/v4/view/";
	static final String TO = "androidx/viewpager/widget/";

	public static void main(String[] args) throws IOException {
		for (String name : args) {
			Path path = Path.of(name);
			Files.write(path, relocate(Files.readAllBytes(path)));
		}
	}

	static byte[] relocate(byte[] bytes) throws IOException {
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		// Magic number, then the minor and major version, copied as two ints.
		out.writeInt(in.readInt());
		out.writeInt(in.readInt());
		int count = in.readUnsignedShort();
		out.writeShort(count);
		// Pool indexes start at 1, so the entries span 1 to count - 1.
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			out.writeByte(tag);
			switch (tag) {
				case 1:
					String text = in.readUTF();
					// writeUTF recomputes the length prefix, so a longer string fits;
					// Landroid/support/v4/view/PagerAdapter; becomes
					// Landroidx/viewpager/widget/PagerAdapter;.
					out.writeUTF(text.replace(FROM + "ViewPager", TO + "ViewPager")
							.replace(FROM + "PagerAdapter", TO + "PagerAdapter"));
					break;
				case 5: case 6:
					out.writeLong(in.readLong());
					// Long and double entries take two pool slots, so the next index is skipped.
					i++;
					break;
				case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
					out.writeInt(in.readInt());
					break;
				case 15:
					out.writeByte(in.readUnsignedByte());
					out.writeShort(in.readUnsignedShort());
					break;
				default:
					out.writeShort(in.readUnsignedShort());
			}
		}
		// Entry count and order are unchanged, so every pool index in the rest of the file stays
		// valid.
		in.transferTo(out);
		return buffer.toByteArray();
	}
}
