/*
 * Reads text resources from the class path into a shared OrderedStore cache keyed by path, and
 * offers small parsers over that text. extractTag pulls out the body of one <tag>...</tag> pair.
 * parseProperties turns "key:value" lines into a Hashtable. parseByteGrid reads comma lists with
 * "value*count" runs into a byte grid. splitString and splitInts do plain splitting. loadText
 * produces the text; its result, or one tag body from it, then feeds the parsers. parseProperties
 * and parseByteGrid both split through splitString.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 *<code>TextLoader</code>处理文本资源和配置文件的加载
 *使用OrderedStore管理文本缓存
 *支持XML标签解析和属性提取
 *
 */
public final class TextLoader {
    /**
     * Holds each file's full decoded text, before any tag is taken out, so several tags of one
     * file share a single read.
     */
    public static OrderedStore cache = new OrderedStore();

    /**
     *从缓存中移除指定文本资源
     * @param filename 要移除的文本资源的文件路径
     */
    public static void evictText(String filename) {
            // The next loadText call for this path reads the resource again.
            cache.remove(filename);
    }

    /**
     *读取文本资源（最多maxLen字节，UTF-8），可选地只取指定标签内的内容
     */
    public static String loadText(String filename, int maxLen, String tagName) {
            String text;
            // A cached text skips the read whatever maxLen is, so a later call with a larger
            // maxLen still gets the shorter text stored first.
            if (cache.get(filename) != null) {
                    text = (String)cache.get(filename);
            } else {
                    try {
                            // A missing resource makes the first read fail; that lands in the
                            // catch below and returns "".
                            InputStream inputStream = new DataInputStream(filename.getClass().getResourceAsStream(filename));
                            // Reads until maxLen bytes or the end of the file. Unfilled bytes stay
                            // zero and decode to NUL characters, which the final trim() removes.
                            // A multi-byte UTF-8 character cut at maxLen decodes wrongly.
                            byte[] buffer = new byte[maxLen];
                            int length = 0;
                            int read;
                            // The loop is needed because a single read may return fewer bytes than
                            // were asked for.
                            while (length < maxLen && (read = inputStream.read(buffer, length, maxLen - length)) != -1) {
                                    length += read;
                            }
                            inputStream.close();
                            String content = new String(buffer, "UTF-8");
                            // Only successful reads are cached, so a failed path is tried again on
                            // the next call.
                            cache.put(filename, content);
                            System.out.println("load file:" + filename);
                            text = content;
                    } catch (Exception e) {
                            System.out.println("load file:" + filename + " error!");
                            return "";
                    }
            }

            // A null or empty tagName returns the whole file, trimmed.
            if (tagName != null && !"".equals(tagName)) {
                    text = extractTag(text, tagName);
            }

            return text.trim();
    }

    /**
     * Returns the trimmed text between the first "<tag>" and the next "</tag>" after it, or ""
     * when the text is null or empty or either marker is missing. Example: "<a> 1,2 </a>" with tag
     * "a" gives "1,2". With nested tags of the same name, the body ends at the first closing
     * marker.
     */
    public static String extractTag(String text, String tagName) {
            if (text != null && !"".equals(text)) {
                    String tagContent = "";

                    try {
                            int startIndex = text.indexOf("<" + tagName + ">");
                            if (startIndex == -1) {
                                    return "";
                            }

                            // This finds the '>' of the opening marker just found; for "<a>x</a>",
                            // startIndex 0 gives tagClosePos 2 and the body starts at index 3.
                            int tagClosePos = text.indexOf(">", startIndex + 1);
                            int endIndex = text.indexOf("</" + tagName + ">", tagClosePos + 1);
                            if (endIndex == -1) {
                                    return "";
                            }

                            tagContent = text.substring(tagClosePos + 1, endIndex);
                    } catch (Exception e) {
                            System.out.println("error tag: " + tagName);
                    }

                    return tagContent.trim();
            } else {
                    return "";
            }
    }

    /**
     * Each line whose trimmed length is over 2 is split on ':' into key and value, so shorter
     * lines such as blank ones are skipped. "speed:5" stores "5" under "speed". For "a:b:c" only
     * "b" is kept, and a later line with the same key replaces the earlier value.
     */
    public static Hashtable parseProperties(String content) {
            Hashtable properties = new Hashtable();
            String[] lines = splitString(content, '\n');

            for(int i = 0; i < lines.length; ++i) {
                    if (lines[i].trim().length() > 2) {
                            String[] keyValue = splitString(lines[i].trim(), ':');
                            properties.put(keyValue[0], keyValue[1]);
                    }
            }

            return properties;
    }

    /**
     *将逗号分隔的数字解析为rows行cols列的字节数组
     */
    public static byte[][] parseByteGrid(String content, int rows, int cols) {
            // Cells that the content never reaches stay 0.
            byte[][] array = new byte[rows][cols];
            int currentRow = 0;
            int currentCol = 0;
            StringBuffer numberBuffer = new StringBuffer();
            
            for(int i = 0; i < content.length(); ++i) {
                    char c = content.charAt(i);
                    // A number ends at a comma or at the last character; the last character is
                    // added to the buffer first so the final number is not lost. Example: rows 2,
                    // cols 3 and "7,0*4,5" put 7 at [0][0], four zeros through [1][1], then 5 at
                    // [1][2].
                    if (c == ',' || i == content.length() - 1) {
                            // 添加当前字符到数字缓冲区
                            if (c != ',') {
                                    numberBuffer.append(c);
                            }
                            
                            // 拆分数字字符串（有的内容为"1*5"格式，表示1出现5次）
                            String[] values = splitString(numberBuffer.toString(), '*');
                            
                            // Only the first two parts are used, so "1*5*2" counts as five 1s.
                            if (values.length >= 2) {
                                    // 这是"数字*次数"格式
                                    byte value = Byte.parseByte(values[0]);
                                    int repeat = Integer.parseInt(values[1]);
                                    
                                    // 重复填入数组，直到数组填满
                                    for (int j = 0; j < repeat && currentRow < rows && currentCol < cols; j++) {
                                            array[currentRow][currentCol] = value;
                                            currentCol++;
                                            
                                            // 如果一行填满，换行
                                            if (currentCol >= cols) {
                                                    currentRow++;
                                                    currentCol = 0;
                                            }
                                    }
                            } else {
                                    // 直接数字，没有乘号
                                    array[currentRow][currentCol] = Byte.parseByte(values[0]);
                                    currentCol++;
                                    
                                    // 如果一行填满，换行
                                    if (currentCol >= cols) {
                                            currentRow++;
                                            currentCol = 0;
                                    }
                            }
                            
                            // 重置数字缓冲区
                            numberBuffer.setLength(0);
                    } else {
                            // 常规数字
                            numberBuffer.append(c);
                    }
            }
            
            return array;
    }

    /**
     *使用指定字符拆分字符串
     * @param content 要拆分的字符串内容
     * @param delimiter 用于拆分的字符
     * @return 包含拆分后字符串的数组，如果输入为null或空字符串返回null
     */
    public static String[] splitString(String content, char delimiter) {
            if (content != null && !"".equals(content)) {
                    Vector tokens = new Vector();
                    String currentToken = "";

                    for(int i = 0; i < content.length(); ++i) {
                            char ch = content.charAt(i);
                            if (ch == delimiter) {
                                    // 遇到分隔符，保存当前token
                                    tokens.addElement(currentToken);
                                    currentToken = "";
                            } else {
                                    // 累积当前token字符
                                    currentToken += ch;
                            }
                    }

                    // 添加最后一个token
                    tokens.addElement(currentToken.trim());

                    String[] result = new String[tokens.size()];

                    for(int i = 0; i < result.length; ++i) {
                            // 将每个token转换为字符串并去除首尾空白
                            result[i] = ((String)tokens.elementAt(i)).trim();
                    }

                    return result;
            } else {
                    return null;
            }
    }

    /**
     *使用指定字符拆分字符串并转换为整数数组
     * @param content 要拆分的字符串内容
     * @param delimiter 用于拆分的字符
     * @return 包含拆分后整数的数组，如果输入为null或空字符串返回null
     */
    public static int[] splitInts(String content, char delimiter) {
            if (content != null && !"".equals(content)) {
                    Vector tokens = new Vector();
                    String currentToken = "";

                    for(int i = 0; i < content.length(); ++i) {
                            char ch = content.charAt(i);
                            if (ch == delimiter) {
                                    tokens.addElement(currentToken);
                                    currentToken = "";
                            } else {
                                    currentToken += ch;
                            }
                    }

                    tokens.addElement(currentToken);
                    int[] intArray = new int[tokens.size()];

                    for(int i = 0; i < intArray.length; ++i) {
                            intArray[i] = Integer.parseInt((String)tokens.elementAt(i));
                    }

                    return intArray;
            } else {
                    return null;
            }
    }
}
