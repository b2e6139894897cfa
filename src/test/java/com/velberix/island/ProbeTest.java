package com.velberix.island;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
  @Test public void starts() { assertEquals("Island", RuntimeEnvironment.getApplication().getString(R.string.app_name)); }
}
