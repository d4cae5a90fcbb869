package app.resources;

/**
 * Resource IDs.
 */
public final class IconIds
{
  /** Resource ID. */
  public static final int resId = 2131230911;
}
