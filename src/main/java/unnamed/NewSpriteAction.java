/*
 * Implements new_sprite: builds an AnimatedSprite from a resource url and layout arguments and
 * returns it wrapped in SpriteProperties. The url is resolved against the current page and looked
 * up through the engine. Its files are registered in the sprite's frame table, and in the page's
 * extras when a page exists, before the frame chosen by the url fragment is set. An optional
 * pos_url entry then shifts the sprite's offset from dx and dy.
 */
package unnamed;

public class NewSpriteAction extends BaseScriptCommand {
  public String getName() {
    return "new_sprite";
  }

  public TypeList getArgSpec() {
    TypeList params = new TypeList();
    params.add(ValueType.ofReal("url"));
    params.add(ValueType.ofOptInt("cache"));
    params.add(ValueType.ofOptInt("visible"));
    params.add(ValueType.ofOptInt("id"));
    params.add(ValueType.ofOptInt("layer"));
    params.add(ValueType.ofOptInt("anchor_id"));
    params.add(ValueType.ofOptText("anchor"));
    params.add(ValueType.ofOptText("origin"));
    params.add(ValueType.ofOptInt("float"));
    params.add(ValueType.ofOptInt("pos_abs"));
    params.add(ValueType.ofOptText("pos_url"));
    params.add(ValueType.ofOptText("pos_anchor"));
    params.add(ValueType.ofOptInt("dx"));
    params.add(ValueType.ofOptInt("dy"));
    params.setIndexFive();
    return params;
  }

  public Variant execute(ScriptRunner context) {
    String url = getStringArg(context, 0);
    // cache and pos_abs are reduced to 0 or 1, so any non-zero value counts as on.
    int cache = getIntArgOr(context, 1, 0) != 0 ? 1 : 0;
    // visible defaults to the text 1 and is lower-cased and trimmed before it is matched against
    // Control.STATE_NAMES. A name not in that table logs a message and leaves visibleState at -1,
    // which is still given to setVisibility.
    String visibleText = getStringArgOr(context, 2, "1");
    String visibleLower = visibleText.toLowerCase().trim();
    int visibleState = DataUtils.indexOfString(visibleLower, Control.STATE_NAMES);
    if(visibleState == -1) {
      context.logIfVisible("[" + this.getName() + "] invalid @visible = '" + visibleLower + "'");
    }
    int id = getIntArgOr(context, 3, 0);
    int layer = getIntArgOr(context, 4, 0);
    int anchorId = getIntArgOr(context, 5, 0);
    String anchor = getStringArgOr(context, 6, "");
    String origin = getStringArgOr(context, 7, "");
    int floating = getIntArgOr(context, 8, 0);
    int absolute = getIntArgOr(context, 9, 0) != 0 ? 1 : 0;
    String posUrl = getStringArgOr(context, 10, null);
    String posAnchor = getStringArgOr(context, 11, null);
    int dx = getIntArgOr(context, 12, 0);
    int dy = getIntArgOr(context, 13, 0);
    if(context != null && context.canRun()) {
      CallHandler resourceLoader = context.getEngine();
      AnimatedSprite sprite = new AnimatedSprite();
      sprite.setVisibility(visibleState);
      sprite.setTag(id);
      sprite.setLayer(layer);
      sprite.setNextTag(anchorId);
      // anchor sets the sprite's alignment and origin sets its anchor point, and the DataUtils
      // parsers split each one into horizontal and vertical parts.
      sprite.setAlignH(DataUtils.parseAnchorX(anchor));
      sprite.setAlignV(DataUtils.parseAnchorY(anchor));
      sprite.setAnchorH(DataUtils.parseAnchorX(origin));
      sprite.setAnchorV(DataUtils.parseAnchorY(origin));
      sprite.setFixedSize(floating != 0);
      boolean hasUrl = url != null && url.length() > 0;
      Page page = context.getCallback();
      // Without a current page the url is taken as it is.
      String resolvedUrl = page == null ? url : DataUtils.resolveUrl(page.getCaption(), page.getPath(), url);
      // A non-empty url with no engine returns EMPTY. An empty url with no engine still yields a
      // sprite with no frame set.
      if(resourceLoader == null && hasUrl) {
        return Variant.EMPTY;
      } else {
        String fragment = DataUtils.fragmentOf(resolvedUrl);
        // objectIndex stays -1 when the url has no fragment, and that -1 is passed to setFrame and
        // to the entry getters.
        int objectIndex = -1;
        String stripped = DataUtils.stripFragment(resolvedUrl);
        Report errorReporter = context.getLogger();
        ResourceInfo resource = null;
        if(resourceLoader != null && hasUrl) {
          resource = resourceLoader.resolveResource(stripped, errorReporter, null);
        }

        if(resource != null) {
          if(fragment != null) {
            objectIndex = resource.indexOf(fragment);
          }

          EntryList2 pageExtras = null;
          if(page != null) {
            pageExtras = page.getExtras();
          }

          EntryList2 frameTable = sprite.getFrames();
          // The same flag, 32 when cache is set and 0 otherwise, goes to every registerFiles and
          // getOrAdd call. Only the slot from the sprite's own frame table is used by setFrame.
          resourceLoader.registerFiles(frameTable, resource.getOffsets(), cache != 0 ? 32 : 0, errorReporter, null);
          int slot = frameTable.getOrAdd(resource.getValue(), resource.getVersion(), resource.getWidth(), resource.getHeight(), cache != 0 ? 32 : 0);
          if(pageExtras != null) {
            resourceLoader.registerFiles(pageExtras, resource.getOffsets(), cache != 0 ? 32 : 0, errorReporter, null);
            pageExtras.getOrAdd(resource.getValue(), resource.getVersion(), resource.getWidth(), resource.getHeight(), cache != 0 ? 32 : 0);
          }

          sprite.setFrame(slot, objectIndex, resource.getEntryLeft(objectIndex), resource.getEntryTop(objectIndex), resource.getEntryWidth(objectIndex), resource.getEntryHeight(objectIndex));
        }

        if(resourceLoader != null && posUrl != null) {
          String posFragment = DataUtils.fragmentOf(posUrl);
          ResourceInfo posResource = resourceLoader.resolveResource(DataUtils.stripFragment(posUrl), errorReporter, null);
          if(posResource != null) {
            int posObjectIndex = posResource.indexOf(posFragment);
            // A negative entry index records an error and leaves dx and dy as given.
            if(posObjectIndex >= 0) {
              if(posAnchor != null) {
                int horizontalAnchor = DataUtils.parseAnchorX(posAnchor);
                int verticalAnchor = DataUtils.parseAnchorY(posAnchor);
                // With pos_anchor, the entry's width and height are each shifted right by an
                // amount taken from DataUtils.xAnchorLeft for the parsed anchor, and both axes use
                // that same table.
                dx += posResource.getEntryWidth(posObjectIndex) >> DataUtils.xAnchorLeft[horizontalAnchor];
                dy += posResource.getEntryHeight(posObjectIndex) >> DataUtils.xAnchorLeft[verticalAnchor];
              }

              // The entry's left and top are then subtracted. For example, dx 4 with no pos_anchor
              // and an entry left of 10 gives an x offset of -6.
              dx -= posResource.getEntryLeft(posObjectIndex);
              dy -= posResource.getEntryTop(posObjectIndex);
            } else {
              errorReporter.addError("invalid objectId in pos_url :" + posUrl + " in elem with id " + id);
            }
          } else {
            errorReporter.addError("invalid pos_url :" + posUrl + "  in elem with id " + id);
          }
        }

        // pos_abs can only turn autosize on, and zero leaves the sprite's default.
        if(absolute != 0) {
          sprite.setAutoSize(true);
        }

        sprite.setOffsetX(dx);
        sprite.setOffsetY(dy);
        return new Variant(new SpriteProperties(sprite));
      }
    } else {
      return Variant.EMPTY;
    }
  }
}
