/*
 * Holds one in-world browser screen: its placement (center, size, rotation in degrees, scale,
 * curvature), browser settings, audio falloff, ownership and visibility flags, and saved playback
 * and scroll state. The geometry methods build a quaternion from rx, ry and rz and map local or
 * surface coordinates to world points. hit moves a world ray into local space and tests it against
 * the flat chords that curveSegments cuts the surface into, returning u and v in 0..1. save writes
 * every field to a CompoundTag and load reads them back, with defaults for absent optional keys.
 * duplicate copies a screen under a new name with a fresh id and cleared resume state.
 */
package dev.brivania;

import dev.brivania.core.BrowserRestoreState;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Display {
    /**
     * Each instance gets a fresh random id; load overwrites it when the tag holds one.
     */
    public UUID id = UUID.randomUUID();
    public String name = "screen";
    public Vec3 center = Vec3.f_82478_;
    /**
     * Width and height are multiplied by scale wherever geometry is built from them.
     */
    public double width = 16;
    public double height = 9;
    /**
     * Rotation angles in degrees, which rotation() applies in X, Y, Z order.
     */
    public double rx, ry, rz;
    public double scale = 1.0;
    /**
     * load keeps this in 0..90; values within 0.01 of zero count as flat.
     */
    public double curveDegrees = 0.0;
    public static final String DEFAULT_HOME_URL = "https://www.google.com/";
    public String url = DEFAULT_HOME_URL;
    public int browserWidth = 1920, browserHeight = 1080;
    public double volume = 1.0;
    public boolean muted = false;
    public double resumeTime = 0.0;
    public String resumeMediaSrc = "";
    public boolean resumePlaying = false;
    public double resumeScrollX = 0.0;
    public double resumeScrollY = 0.0;
    public boolean distanceAudio = true;
    /**
     * Volume stays at its base level up to fullVolumeDistance and falls linearly to zero at
     * zeroVolumeDistance.
     */
    public double fullVolumeDistance = 12.0;
    public double zeroVolumeDistance = 96.0;
    public boolean favorite = false;
    public UUID ownerUuid = null;
    public String audienceGroup = "";
    public boolean privateDisplay = false;
    public boolean transformLocked = false;
    public boolean aspectLocked = true;
    public boolean powered = true;
    public boolean hidden = false;
    public int fpsLimit = 60;
    public double sleepDistance = 0.0;
    public long browserGeneration = 0L;
    public long browserCommandSeq = 0L;
    public String browserCommand = "";

    /**
     * Built fresh on every call, so callers doing many lookups can build it once and pass it to
     * the overloads.
     */
    public Quaterniond rotation() {
        return new Quaterniond().rotationXYZ(Math.toRadians(rx), Math.toRadians(ry), Math.toRadians(rz));
    }

    public Vec3 world(double x, double y, double z) {
        return world(rotation(), x, y, z);
    }

    /**
     * Rotates the local offset and combines it with center via m_82520_, ignoring curvature.
     */
    public Vec3 world(Quaterniond rotation, double x, double y, double z) {
        Vector3d v = rotation.transform(new Vector3d(x, y, z));
        return center.m_82520_(v.x, v.y, v.z);
    }

    public boolean curved() {
        return Math.abs(curveDegrees) > 0.01;
    }

    public int curveSegments() {
        if (!curved()) return 1;
        // Gives about one segment per 2.5 degrees, clamped to 12..64. For example, 45 degrees
        // gives ceil(18) = 18, 10 degrees gives 4 raised to 12, and 90 degrees gives 36.
        return Math.max(12, Math.min(64, (int)Math.ceil(Math.abs(curveDegrees) / 2.5)));
    }

    /**
     * Maps horizontal fraction u (clamped to 0..1), height y and an offset along the normal to
     * local coordinates. On a curve the surface is a circular arc whose edges bend toward +z.
     */
    private Vector3d surfaceLocalVector(double u, double y, double offset) {
        u = Math.max(0.0, Math.min(1.0, u));
        double span = Math.max(0.0001, width * scale);
        if (!curved()) return new Vector3d((u - 0.5) * span, y, offset);
        double arc = Math.toRadians(Math.max(0.0, Math.min(90.0, curveDegrees)));
        // A negative curveDegrees passes curved() but clamps to an arc of 0, so it also takes the
        // flat path.
        if (Math.abs(arc) < 1e-5) return new Vector3d((u - 0.5) * span, y, offset);
        // Setting radius = span / arc keeps the arc length equal to the scaled width. For example,
        // width 16, scale 1 and 90 degrees give radius 16/(π/2) ≈ 10.19, and u = 1 gives theta =
        // π/4, x ≈ 7.20 and z ≈ 2.98.
        double radius = span / Math.abs(arc);
        double theta = (u - 0.5) * arc;
        double x = radius * Math.sin(theta);
        double z = Math.signum(arc) * radius * (1.0 - Math.cos(theta));
        Vector3d n = surfaceNormalLocal(u);
        // The offset is applied along the local normal, so a positive offset moves toward the
        // center of curvature.
        return new Vector3d(x + n.x * offset, y, z + n.z * offset);
    }

    /**
     * The normal is (-sin theta, 0, cos theta), which points from the arc toward its center of
     * curvature at (0, 0, radius). A flat screen faces local +z.
     */
    private Vector3d surfaceNormalLocal(double u) {
        if (!curved()) return new Vector3d(0, 0, 1);
        double arc = Math.toRadians(Math.max(0.0, Math.min(90.0, curveDegrees)));
        double theta = (Math.max(0.0, Math.min(1.0, u)) - 0.5) * arc;
        Vector3d n = new Vector3d(-Math.signum(arc) * Math.sin(theta), 0, Math.cos(theta));
        return n.normalize();
    }

    public Vec3 surface(Quaterniond rotation, double u, double y, double offset) {
        Vector3d local = surfaceLocalVector(u, y, offset);
        Vector3d v = rotation.transform(local);
        return center.m_82520_(v.x, v.y, v.z);
    }

    public Vec3 surface(double u, double y, double offset) {
        return surface(rotation(), u, y, offset);
    }

    public Vec3 surfaceNormal(Quaterniond rotation, double u) {
        Vector3d v = rotation.transform(surfaceNormalLocal(u));
        return new Vec3(v.x, v.y, v.z).m_82541_();
    }

    public boolean isFront(Vec3 point) {
        return isFront(point, rotation());
    }

    /**
     * Uses the normal at u = 0.5, which is local +z even on a curved screen, and tests the sign of
     * m_82526_ between that normal and the offset from center. A point exactly on the plane counts
     * as front.
     */
    public boolean isFront(Vec3 point, Quaterniond rotation) {
        Vec3 normal = surfaceNormal(rotation, 0.5);
        Vec3 delta = point.m_82546_(center);
        return delta.m_82526_(normal) >= 0.0;
    }

    public Hit hit(Vec3 origin, Vec3 direction, double maxDistance) {
        // Work in display-local space and test the ray against each flat segment of the surface
        Quaterniond inverse = rotation().conjugate();
        Vec3 delta = origin.m_82546_(center);
        // The conjugate undoes the unit quaternion from rotation(), so origin and direction land
        // in the same frame as surfaceLocalVector.
        Vector3d o = inverse.transform(new Vector3d(delta.f_82479_, delta.f_82480_, delta.f_82481_));
        Vector3d dir = inverse.transform(new Vector3d(direction.f_82479_, direction.f_82480_, direction.f_82481_));
        double halfH = height * scale / 2.0;
        Hit best = null;
        // A flat screen has a single segment, so the loop becomes one plane test; a curve is
        // approximated by chords rather than the exact arc.
        int segments = curveSegments();
        for (int i = 0; i < segments; i++) {
            double u0 = (double)i / segments;
            double u1 = (double)(i + 1) / segments;
            Vector3d p0 = surfaceLocalVector(u0, 0, 0);
            Vector3d p1 = surfaceLocalVector(u1, 0, 0);
            double ex = p1.x - p0.x;
            double ez = p1.z - p0.z;
            double len2 = ex * ex + ez * ez;
            if (len2 < 1.0e-12) continue;
            // (-ez, ex) is the edge turned a quarter turn. For a flat screen of width 16 the edge
            // is (16, 0) and the normal is (0, 1), matching the +z front of surfaceNormalLocal.
            double nx = -ez;
            double nz = ex;
            double nlen = Math.sqrt(nx * nx + nz * nz);
            nx /= nlen;
            nz /= nlen;
            double frontDist = nx * (o.x - p0.x) + nz * (o.z - p0.z);
            double denom = nx * dir.x + nz * dir.z;
            // Only a ray that starts on or in front of the segment and travels against its normal
            // can hit, so the screen is one-sided. The tolerances admit an origin lying on the
            // plane and skip nearly parallel rays before dividing by denom.
            if (frontDist < -1.0e-8 || denom >= -1.0e-9) continue;
            // t counts multiples of direction, so maxDistance is in world units only when
            // direction has unit length.
            double t = -frontDist / denom;
            if (t < 0.0 || t > maxDistance) continue;
            double hx = o.x + t * dir.x;
            double hy = o.y + t * dir.y;
            double hz = o.z + t * dir.z;
            if (hy < -halfH || hy > halfH) continue;
            // along is the hit's fraction of the way from p0 to p1. A slight overshoot is allowed
            // so a ray through a shared seam is not lost, and the value is clamped before u is
            // interpolated.
            double along = ((hx - p0.x) * ex + (hz - p0.z) * ez) / len2;
            if (along < -1.0e-6 || along > 1.000001) continue;
            double u = u0 + (u1 - u0) * Math.max(0.0, Math.min(1.0, along));
            // v runs from 0 at the top edge to 1 at the bottom. For example, with height 9, scale
            // 1 and hy = 2.25, v = 0.5 - 0.25 = 0.25.
            double v = 0.5 - hy / (height * scale);
            if (v < 0.0 || v > 1.0) continue;
            // Keeps the nearest hit across all segments; null is returned when no segment is hit.
            if (best == null || t < best.distance) best = new Hit(this, u, v, t);
        }
        return best;
    }

    public double effectiveVolume(Vec3 listener) {
        if (muted) return 0.0;
        // Muting overrides everything, and volume is clamped to 0..1 before any falloff.
        double base = Math.max(0.0, Math.min(1.0, volume));
        if (!distanceAudio) return base;
        double distance = listener.m_82554_(center);
        if (distance <= fullVolumeDistance) return base;
        if (distance >= zeroVolumeDistance) return 0.0;
        double span = Math.max(0.001, zeroVolumeDistance - fullVolumeDistance);
        // With the defaults 12 and 96 and a listener at 54, span is 84 and the factor is 1 - 42/84
        // = 0.5. The 0.001 floor guards the division when the two distances nearly coincide.
        return base * (1.0 - ((distance - fullVolumeDistance) / span));
    }

    /**
     * Rotates a direction but, unlike world, does not add center.
     */
    public Vec3 localDirection(double x, double y, double z) {
        Vector3d v = rotation().transform(new Vector3d(x, y, z));
        return new Vec3(v.x, v.y, v.z);
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128362_("id", id);
        t.m_128359_("name", name);
        t.m_128347_("x", center.f_82479_);
        t.m_128347_("y", center.f_82480_);
        t.m_128347_("z", center.f_82481_);
        t.m_128347_("width", width);
        t.m_128347_("height", height);
        t.m_128347_("rx", rx);
        t.m_128347_("ry", ry);
        t.m_128347_("rz", rz);
        t.m_128347_("scale", scale);
        t.m_128347_("curveDegrees", curveDegrees);
        t.m_128359_("url", url);
        t.m_128405_("browserWidth", browserWidth);
        t.m_128405_("browserHeight", browserHeight);
        t.m_128347_("volume", volume);
        t.m_128379_("muted", muted);
        t.m_128347_("resumeTime", resumeTime);
        // A null in resumeMediaSrc or audienceGroup is written as an empty string; name, url and
        // browserCommand are written as they are.
        t.m_128359_("resumeMediaSrc", resumeMediaSrc == null ? "" : resumeMediaSrc);
        t.m_128379_("resumePlaying", resumePlaying);
        t.m_128347_("resumeScrollX", resumeScrollX);
        t.m_128347_("resumeScrollY", resumeScrollY);
        t.m_128379_("distanceAudio", distanceAudio);
        t.m_128347_("fullVolumeDistance", fullVolumeDistance);
        t.m_128347_("zeroVolumeDistance", zeroVolumeDistance);
        t.m_128379_("favorite", favorite);
        // ownerUuid is left out when unset, and load then keeps it null.
        if (ownerUuid != null) t.m_128362_("ownerUuid", ownerUuid);
        t.m_128359_("audienceGroup", audienceGroup == null ? "" : audienceGroup);
        t.m_128379_("privateDisplay", privateDisplay);
        t.m_128379_("transformLocked", transformLocked);
        t.m_128379_("aspectLocked", aspectLocked);
        t.m_128379_("powered", powered);
        t.m_128379_("hidden", hidden);
        t.m_128405_("fpsLimit", fpsLimit);
        t.m_128347_("sleepDistance", sleepDistance);
        t.m_128356_("browserGeneration", browserGeneration);
        t.m_128356_("browserCommandSeq", browserCommandSeq);
        t.m_128359_("browserCommand", browserCommand);
        return t;
    }

    public static Display load(CompoundTag t) {
        Display d = new Display();
        // An absent id gets a new random one, and the name fallback below depends on it, so the id
        // must be read first.
        d.id = t.m_128403_("id") ? t.m_128342_("id") : UUID.randomUUID();
        if (t.m_128441_("name")) d.name = t.m_128461_("name");
        else d.name = "screen-" + d.id.toString().substring(0, 8);
        d.center = new Vec3(t.m_128459_("x"), t.m_128459_("y"), t.m_128459_("z"));
        d.width = t.m_128441_("width") ? t.m_128459_("width") : 16;
        d.height = t.m_128441_("height") ? t.m_128459_("height") : 9;
        d.rx = t.m_128459_("rx");
        d.ry = t.m_128459_("ry");
        d.rz = t.m_128459_("rz");
        d.scale = t.m_128441_("scale") ? t.m_128459_("scale") : 1.0;
        // curveDegrees is clamped to 0..90 here and resumeTime below is floored at 0, so
        // out-of-range stored values are corrected on load.
        if (t.m_128441_("curveDegrees")) d.curveDegrees = Math.max(0.0, Math.min(90.0, t.m_128459_("curveDegrees")));
        if (t.m_128441_("url")) d.url = t.m_128461_("url");
        if (t.m_128441_("browserWidth")) d.browserWidth = t.m_128451_("browserWidth");
        if (t.m_128441_("browserHeight")) d.browserHeight = t.m_128451_("browserHeight");
        if (t.m_128441_("volume")) d.volume = t.m_128459_("volume");
        if (t.m_128441_("muted")) d.muted = t.m_128471_("muted");
        if (t.m_128441_("resumeTime")) d.resumeTime = Math.max(0.0, t.m_128459_("resumeTime"));
        if (t.m_128441_("resumeMediaSrc")) d.resumeMediaSrc = t.m_128461_("resumeMediaSrc");
        if (t.m_128441_("resumePlaying")) d.resumePlaying = t.m_128471_("resumePlaying");
        if (t.m_128441_("resumeScrollX")) d.resumeScrollX = BrowserRestoreState.scroll(t.m_128459_("resumeScrollX"));
        if (t.m_128441_("resumeScrollY")) d.resumeScrollY = BrowserRestoreState.scroll(t.m_128459_("resumeScrollY"));
        if (t.m_128441_("distanceAudio")) d.distanceAudio = t.m_128471_("distanceAudio");
        if (t.m_128441_("fullVolumeDistance")) d.fullVolumeDistance = t.m_128459_("fullVolumeDistance");
        if (t.m_128441_("zeroVolumeDistance")) d.zeroVolumeDistance = t.m_128459_("zeroVolumeDistance");
        if (t.m_128441_("favorite")) d.favorite = t.m_128471_("favorite");
        if (t.m_128403_("ownerUuid")) d.ownerUuid = t.m_128342_("ownerUuid");
        if (t.m_128441_("audienceGroup")) d.audienceGroup = t.m_128461_("audienceGroup").trim();
        // This must follow the ownerUuid read, because a screen is private only when it has an
        // owner; a tag marked private but lacking ownerUuid loads as not private.
        if (t.m_128441_("privateDisplay")) d.privateDisplay = t.m_128471_("privateDisplay") && d.ownerUuid != null;
        if (t.m_128441_("transformLocked")) d.transformLocked = t.m_128471_("transformLocked");
        // An absent aspectLocked defaults to true, matching the field initializer.
        d.aspectLocked = t.m_128441_("aspectLocked") ? t.m_128471_("aspectLocked") : true;
        if (t.m_128441_("powered")) d.powered = t.m_128471_("powered");
        if (t.m_128441_("hidden")) d.hidden = t.m_128471_("hidden");
        if (t.m_128441_("fpsLimit")) d.fpsLimit = t.m_128451_("fpsLimit");
        if (t.m_128441_("sleepDistance")) d.sleepDistance = t.m_128459_("sleepDistance");
        if (t.m_128441_("browserGeneration")) d.browserGeneration = t.m_128454_("browserGeneration");
        if (t.m_128441_("browserCommandSeq")) d.browserCommandSeq = t.m_128454_("browserCommandSeq");
        if (t.m_128441_("browserCommand")) d.browserCommand = t.m_128461_("browserCommand");
        return d;
    }

    public Display duplicate(String newName) {
        // The copy gets its own random id from the field initializer.
        Display d = new Display();
        d.name = newName;
        d.center = center;
        d.width = width;
        d.height = height;
        d.rx = rx;
        d.ry = ry;
        d.rz = rz;
        d.scale = scale;
        d.curveDegrees = curveDegrees;
        d.url = url;
        d.browserWidth = browserWidth;
        d.browserHeight = browserHeight;
        d.volume = volume;
        d.muted = muted;
        // Playback and scroll position start over and favorite is cleared, while geometry,
        // ownership, privacy and browser command state carry over.
        d.resumeTime = 0.0;
        d.resumeMediaSrc = "";
        d.resumePlaying = false;
        d.resumeScrollX = 0.0;
        d.resumeScrollY = 0.0;
        d.distanceAudio = distanceAudio;
        d.fullVolumeDistance = fullVolumeDistance;
        d.zeroVolumeDistance = zeroVolumeDistance;
        d.favorite = false;
        d.ownerUuid = ownerUuid;
        d.audienceGroup = audienceGroup;
        d.privateDisplay = privateDisplay;
        d.transformLocked = transformLocked;
        d.aspectLocked = aspectLocked;
        d.powered = powered;
        d.hidden = hidden;
        d.fpsLimit = fpsLimit;
        d.sleepDistance = sleepDistance;
        d.browserGeneration = browserGeneration;
        d.browserCommandSeq = browserCommandSeq;
        d.browserCommand = browserCommand;
        return d;
    }

    /**
     * u and v are surface fractions in 0..1, and distance is the ray parameter t from hit.
     */
    public record Hit(Display display, double u, double v, double distance) {
    }
}
