/*
 * Checks ZoomedCoordinateConverter, which maps original positions to a zoomed axis where each
 * region can have its own scale or fixed width, gaps follow a default, and categories share
 * settings among their regions. Every change notifies listeners and marks the converter stale, and
 * update must run before lengths or coordinates are read. Worked base case: 1000 positions with
 * 100..200 fixed to 300 give 900 + 300 + 1 = 1201.
 */
package lmu.utils.plotting;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import lmu.utils.Pair;
import lmu.utils.Region1D;
import lmu.utils.RegionVector;

class ZoomTest {
	@Test
	void defaultAndRegionSettings() {
		ZoomedCoordinateConverter z = new ZoomedCoordinateConverter(1000);
		int[] calls = {0};
		// Counts listener calls so the test can check that changes notify.
		z.addListener(() -> calls[0]++);
		Region1D r = new Region1D(100, 200, "r");
		z.addRegion(r, z.addZoomSettings(300, null));
		assertTrue(calls[0] > 0);
		// Reading the length before update throws.
		assertThrows(RuntimeException.class, z::getZoomedLength);
		z.update();
		assertEquals(1201, z.getZoomedLength());
		assertEquals(50, z.getConvertedCoordinate(50));
		// 150 lies inside the region, so it maps to 100 + 50 × 3 = 250; after the region every
		// position shifts by 200, so 600 maps to 800.
		assertEquals(250, z.getConvertedCoordinate(150));
		assertEquals(800, z.getConvertedCoordinate(600));
		assertEquals(1199, z.getConvertedCoordinate(999));
		Region1D c = z.getConvertedRegion(r);
		assertEquals(new Region1D(100, 400), c);
		assertEquals("r", c.getObject());
		RegionVector rv = new RegionVector("v");
		rv.addRegion(new Region1D(0, 10));
		rv.addRegion(new Region1D(150, 160));
		// A region vector converts to a single region spanning its parts: 0 to 100 + 60 × 3 = 280.
		assertEquals(new Region1D(0, 280), z.getConvertedRegVec(rv));
		assertEquals(Pair.create(150, 150), z.getOriginalCoordinates(250));
		assertEquals(1000, (int) z.getOriginalCoordinates(251).getFirst());
		assertEquals(150, z.getZoomMappings().getFirst()[250]);
		assertEquals(1, z.getRegionsAtZoomedPosition(250).size());
		// Zoomed positions outside 0..1201 are rejected.
		assertThrows(RuntimeException.class, () -> z.getOriginalCoordinates(1202));
		assertThrows(RuntimeException.class, () -> z.getOriginalCoordinates(-1));
		// compressed default: several originals fold onto one position
		int n = calls[0];
		// A factor of 0.5 halves the 900 gap positions to 450; adding the region's 300 and 1 gives
		// 751.
		z.setDefaults(0.5, null);
		assertFalse(z.isUp2Date());
		assertTrue(calls[0] > n);
		z.update();
		assertEquals(751, z.getZoomedLength());
		// At half scale, zoomed position 10 covers originals 20 and 21; 999 maps to 50 + 300 + 799
		// × 0.5 ≈ 749.
		assertEquals(Pair.create(20, 21), z.getOriginalCoordinates(10));
		assertEquals(749, z.getConvertedCoordinate(999));
		// fixed default width applies to every gap
		z.setDefaults(null, 100);
		z.update();
		assertEquals(501, z.getZoomedLength());
		z.removeRegion(r);
		z.update();
		assertEquals(101, z.getZoomedLength());
		// Resetting to 50 positions with a fixed gap of 100 doubles the scale, so 12 maps to 24.
		z.reset(50);
		z.update();
		assertEquals(101, z.getZoomedLength());
		assertEquals(24, z.getConvertedCoordinate(12));
	}

	@Test
	void hundredthRemovalStillUpdates() {
		ZoomedCoordinateConverter z = new ZoomedCoordinateConverter(1000);
		Region1D[] rs = new Region1D[100];
		for (int i = 0; i < 100; i++)
			z.addRegion(rs[i] = new Region1D(i * 10, i * 10 + 5), z.addZoomSettings(10, null));
		for (int i = 0; i < 99; i++)
			z.removeRegion(rs[i]);
		z.update();
		// One region remains: 1000 − 5 + 10 + 1 = 1006.
		assertEquals(1006, z.getZoomedLength());
		// Removing the last region must still mark the converter stale, so update returns to the
		// unzoomed 1001.
		z.removeRegion(rs[99]);
		z.update();
		assertEquals(1001, z.getZoomedLength());
	}

	@Test
	void categorySettings() {
		// The third argument sets a fixed default width of 100 for each gap.
		ZoomedCoordinateConverter z = new ZoomedCoordinateConverter(1000, null, 100);
		ZoomedCoordinateConverter.ZoomSettings exon = z.addCategory("exon", 2.0, null);
		z.addRegion(new Region1D(100, 200, "e1"), "exon");
		// own setting (fixed 50 over the whole length 100 = 0.5) beats the category
		z.addRegion(new Region1D(150, 250, "e2"), z.addZoomSettings(50, null), "exon");
		// A category that was never added falls back to the default.
		z.addRegion(new Region1D(400, 500, "x"), "none");
		z.update();
		// gaps 100 each; 100-150 at 2; 150-200 max(2,0.5); 200-250 at 0.5; 400-500 default
		assertEquals(100 + 100 + 100 + 25 + 100 + 100 + 100 + 1, z.getZoomedLength());
		// The gap 0..100 becomes 100 and 100..150 at factor 2 becomes another 100, so 150 maps to
		// 200; 250 maps to 200 + 100 + 25 = 325.
		assertEquals(200, z.getConvertedCoordinate(150));
		assertEquals(325, z.getConvertedCoordinate(250));
		Set<Integer> idx = new HashSet<>();
		for (Region1D r : z.getRegionsAtZoomedPosition(250))
			idx.add((Integer) r.getObject());
		assertEquals(Set.of(0, 1), idx);
		// Adding an existing category returns the same settings object with the new factor and
		// marks the converter stale.
		assertSame(exon, z.addCategory("exon", 1.0, null));
		assertFalse(z.isUp2Date());
		z.update();
		assertEquals(100 + 50 + 50 + 25 + 100 + 100 + 100 + 1, z.getZoomedLength());
		// A fixed width of 300 over e1's 100 positions means factor 3, so the two halves of
		// 100..200 become 150 each.
		exon.setFixedWidth(300);
		z.update();
		assertEquals(100 + 150 + 150 + 25 + 100 + 100 + 100 + 1, z.getZoomedLength());
	}
}
