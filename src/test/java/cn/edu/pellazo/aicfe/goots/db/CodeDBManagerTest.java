/*
 * Checks the code dictionary kept by CodeDBManager and the knowledge-name table kept by
 * KnowledgeDBManager, both reached through getManager. Lookups run in both directions, and
 * anything unknown or null comes back as an empty string rather than null.
 */
package cn.edu.pellazo.aicfe.goots.db;

import static org.junit.Assert.assertEquals;

import cn.edu.pellazo.aicfe.goots.bean.CodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CodeDBManagerTest {
    private static CodeInfo code(String code, String name) {
        CodeInfo info = new CodeInfo();
        info.setCode(code);
        info.setName(name);
        return info;
    }

    @Test
    public void mapsCodesAndNamesBothWaysAndUnknownToEmpty() {
        CodeDBManager codes = CodeDBManager.getManager();
        codes.saveCodes("course", Arrays.asList(code("MATH", "数学"), code("CHN", "语文")));
        // A second save for the same type replaces the earlier list rather than merging it, so CHN
        // afterwards maps to "" and the type lists only one name.
        codes.saveCodes("course", Collections.singletonList(code("MATH", "数学")));

        assertEquals("MATH", codes.getCodeByName("数学"));
        assertEquals("数学", codes.getNameByCode("MATH"));
        assertEquals("", codes.getNameByCode("CHN"));
        assertEquals("", codes.getCodeByName(null));
        assertEquals(Collections.singletonList("数学"), codes.getNameByType("course"));

        // Knowledge names are saved from a code-to-name map; an unsaved code such as K2 also reads
        // back as "".
        KnowledgeDBManager.getManager().saveKnowledges(Collections.singletonMap("K1", "一次函数"));
        assertEquals("一次函数", KnowledgeDBManager.getManager().getNameByCode("K1"));
        assertEquals("", KnowledgeDBManager.getManager().getNameByCode("K2"));
        CourseCacheDBManager.getManager().release();
    }
}
