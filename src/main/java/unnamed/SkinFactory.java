package unnamed;

/**
 * Creates widget skins and maps them to ids.
 */
public interface SkinFactory
{
  int getSkinId( WidgetSkin skin );

  WidgetSkin createSkin( StyleDefinition style, int skinIndex );
}
