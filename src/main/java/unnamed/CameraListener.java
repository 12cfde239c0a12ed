package unnamed;

/** Told of camera moves; Camera keeps one in its listener field. */
public interface CameraListener {
}
