/*
 * Lays out every form of a page inside the view area and positions the cells of each container. A
 * refresh first releases cached per-node work through visitPageTree. preprocessPage then calls
 * layoutForm for each form, and distributeContainers docks that form's containers one after
 * another into the space still free. Each container is measured by computeElementSize, which sizes
 * grid columns and rows and reaches nested containers through layoutChild at higher levels, where
 * it only measures. A level 0 pass then runs positionElement, which places cells from anchors
 * computed by computeStyleBounds and descends through updateChildStyle.
 */
package unnamed;

/**
 * Keeps no layout state of its own besides the session. All results are written into the pages,
 * forms, containers and nodes passed in.
 */
public class PageLayouter {

	/**
	 * Supplies the view rectangle, the display language and the resource cache used during layout.
	 */
	private SessionHandler environment;

	public PageLayouter(SessionHandler environment) {
		this.environment = environment;
	}

	/**
	 * Releasing first clears each reached node's detachable, so layoutText finds no cached wrap
	 * and wraps every text again.
	 */
	public void refreshPage(Page page) {
		visitPageTree(page);
		preprocessPage(page);
	}

	public void refreshPageIfResized(Page page) {
		Platform c = page.getHandler().getPlatform();
		int rw = c.getScreenWidth();
		int rh = c.getScreenHeight();
		// Layout is redone only when the screen size differs from the values preprocessPage
		// stored after the last layout.
		if ((page.layoutX != rw || page.layoutY != rh)) {
			visitPageTree(page);
			preprocessPage(page);
		}
	}

	/**
	 * Forms are laid out in index order. The screen size read before layout is stored afterwards,
	 * so refreshPageIfResized can compare against it.
	 */
	public void preprocessPage(Page page) {
		if (page == null) {
			return;
		}
		Platform c = page.getHandler().getPlatform();
		int rw = c.getScreenWidth();
		int rh = c.getScreenHeight();
		PageList pl = page.getPageList();
		int n = pl.getFormCount();
		for (int i = 0; i < n; i++) {
			Node2 pg = pl.getForm(i);
			layoutForm(pg);
		}
		page.layoutX = rw;
		page.layoutY = rh;
		Log.println("page preprocessed");
	}

	/**
	 * Uses the session's view rectangle as the form's box on every call. The four values go, in
	 * getter order, to the four parameters of applyFormBounds.
	 */
	public void layoutForm(Node2 form) {
		int y = environment.getViewX();
		int w = environment.getViewY();
		int h = environment.getViewWidth();
		int d = environment.getViewHeight();
		applyFormBounds(form, y, w, h, d);
	}

	/**
	 * Runs the same steps as layoutForm.
	 */
	public void relayoutForm(Node2 form) {
		int y = environment.getViewX();
		int w = environment.getViewY();
		int h = environment.getViewWidth();
		int d = environment.getViewHeight();
		applyFormBounds(form, y, w, h, d);
	}

	/**
	 * Measures one container at its current canvasSize without docking it. placeElement then also
	 * positions it if it has a host.
	 */
	public void layoutElement(ItemContainer widget) {
		placeElement(widget);
	}

	/**
	 * The bounds must be on form.events before distributing, because distributeContainers reads
	 * its starting free area from there. Recentering the scroll runs only after layout.
	 */
	public void applyFormBounds(Node2 form, int offsetY, int width, int height,
			int depth) {
		form.events.setBounds(offsetY, width, height, depth);
		layoutFormWithRetry(form);
		form.recenterScroll();
	}

	/**
	 * A failure in the first pass is printed, and the whole pass runs once more from form.events.
	 * A second failure, including the out-of-space exception, propagates to the caller.
	 */
	public void layoutFormWithRetry(Node2 form) {
		try {
			distributeContainers(form);
		} catch (Throwable ex) {
			ex.printStackTrace();
			distributeContainers(form);
		}
	}

	/**
	 * Docks the form's containers in list order into a free rectangle that starts as form.events
	 * and shrinks. Left and top docks move the free edge forward, right and bottom docks only cut
	 * the free size, and a fill takes what is left without reducing it. Example: with 800x600
	 * free, a left dock of 200 leaves left 200 and width 600. A top dock of 100 then gets 600x100
	 * at (200,0) and leaves height 500, if neither gives space back.
	 */
	public void distributeContainers(Node2 form) {
		WidgetList widgets = form.getWidgets();
		int left = form.events.left;
		int top = form.events.top;
		int width = form.events.width;
		int height = form.events.height;
		int itemCount = widgets.getCount();
		for (int index = 0; index < itemCount; index++) {
			final ItemContainer container = widgets.getItem(index);
			final WidgetStyle renderer = container.getItemPainter();
			final Rect bounds = container.canvasSize;
			// A hidden container takes no space; its empty bounds keep it from being drawn or hit.
			if (!container.isVisible()) {
				bounds.setBounds(0, 0, 0, 0);
				continue;
			}
			int targetWidth = 0;
			int targetHeight = 0;
			// A style range narrows the requested size. A missing style takes the whole free size,
			// and a clamp that gives 0 also falls back to the whole free size.
			targetWidth = (renderer == null) ? width : renderer.getWidthRange().clamp(width);
			targetHeight = (renderer == null) ? height : renderer.getHeightRange().clamp(height);
			if (targetWidth == 0) {
				targetWidth = width;
			}
			if (targetHeight == 0) {
				targetHeight = height;
			}
			// Docking needs free space on both axes. Once either is used up, the current container
			// gets empty bounds and the pass stops with an exception.
			if (width > 0 && height > 0) {
				switch (container.getAlignment()) {
				case 0: // docked left
					bounds.left = left;
					bounds.top = top;
					bounds.width = targetWidth;
					bounds.height = height;
					left += bounds.width;
					width -= bounds.width;
					break;
				case 1: // docked right
					bounds.left = left + width - targetWidth;
					bounds.top = top;
					bounds.width = targetWidth;
					bounds.height = height;
					width -= bounds.width;
					break;
				case 2: // docked top
					bounds.left = left;
					bounds.top = top;
					bounds.width = width;
					bounds.height = targetHeight;
					top += bounds.height;
					height -= bounds.height;
					break;
				case 3: // docked bottom
					bounds.left = left;
					bounds.top = top + height - targetHeight;
					bounds.width = width;
					bounds.height = targetHeight;
					height -= bounds.height;
					break;
				case 4: // fills the remaining space
					bounds.left = left;
					bounds.top = top;
					bounds.width = width;
					bounds.height = height;
					break;
				default:
					break;
				}
				// These are saved before placeElement, because measuring a container without a
				// host rewrites canvasSize.height. The give-back step clamps against the docked
				// size.
				int availableBounds = container.canvasSize.width;
				int availableExtent = container.canvasSize.height;
				// Measures the container at its docked size. The preferredWidth and
				// preferredHeight read below come from this pass.
				placeElement(container);
				boolean changed = false;
				switch (container.getAlignment()) {
				case 0:
				case 1:
					// After measuring, a left or right docked container that needs less than it
					// was given (preferredWidth) gives the rest back to the free space. A left dock
					// moves the running left edge back, while a right dock moves its own left edge
					// right. A left dock of 200 resolving to 150 moves left back by 50 and grows
					// width by 50. The container is then placed again at its new size.
					if (container.preferredWidth < container.canvasSize.width) {
						int resolvedSize = renderer == null ? container.preferredWidth : renderer
								.getWidthRange().clampResolved(container.preferredWidth,
										availableBounds);
						if (resolvedSize < container.canvasSize.width) {
							int reduction = container.canvasSize.width
									- resolvedSize;
							if (container.getAlignment() == 0) {
								left -= reduction;
							} else {
								// Example: a right dock of 200 with 800 free sat at left 600 and
								// left 600 free. Resolving to 150 moves it to 650 and gives 50
								// back, so 650 is free.
								container.canvasSize.left += reduction;
							}
							width += reduction;
							container.canvasSize.width = resolvedSize;
							changed = true;
						}
					}
					break;

				case 2:
				case 3:
					// This is the same give-back on the vertical axis. A top dock moves the
					// running top back, a bottom dock moves its own top down, and the freed height
					// returns to the free space.
					if (container.preferredHeight < container.canvasSize.height) {
						int resolvedSize = renderer == null ? container.preferredHeight : renderer
								.getHeightRange().clampResolved(container.preferredHeight,
										availableExtent);
						if (resolvedSize < container.canvasSize.height) {
							int reduction = container.canvasSize.height
									- resolvedSize;
							if (container.getAlignment() == 2) {
								top -= reduction;
							} else {
								container.canvasSize.top += reduction;
							}
							height += reduction;
							container.canvasSize.height = resolvedSize;
							changed = true;
						}
					}
					break;
				default:
					break;
				}
				// Lays the container out a second time at its reduced size.
				if (changed) {
					placeElement(container);
				}
			} else {
				bounds.left = 0;
				bounds.top = 0;
				bounds.width = 0;
				bounds.height = 0;
				// sneakyThrow lets a checked exception leave this method, which declares none.
				// layoutFormWithRetry catches it as a Throwable.
				throw sneakyThrow(new Exception("[ERROR] NOT ENOUGHT SPACE FOR CONTAINER"
						+ " (form:" + form.getName() + " container_index:"
						+ index + ")"));
			}
		}
	}

	/**
	 * Lays the container out once with both scroll bars off. A hosted (level 0) container that can
	 * scroll is then laid out again with the bars that canScrollX and canScrollY report, which
	 * leaves less room for content.
	 */
	public void placeElement(ItemContainer container) {
		// 1 when the container has no host (measure only), 0 for a full layout
		final int level = container.getHost() == null ? 1 : 0;
		// The box is saved so the second pass starts from the same bounds as the first.
		final int previousStartX = container.canvasSize.left;
		final int previousStartY = container.canvasSize.top;
		final int previousWidth = container.canvasSize.width;
		final int previousHeight = container.canvasSize.height;
		container.scrollBarX = false;
		container.scrollBarY = false;
		layoutElementMode(container, level);
		if (level == 0 && container.canScroll()) {
			final WidgetStyle renderer = container.getItemPainter();
			final boolean scrollXAllowed = (renderer == null) ? true
					: renderer.allowsScrollX();
			final boolean scrollYAllowed = (renderer == null) ? true
					: renderer.allowsScrollY();
			if (scrollXAllowed || scrollYAllowed) {
				container.canvasSize.setBounds(previousStartX, previousStartY,
						previousWidth, previousHeight);
				// canScrollX sets scrollBarX and canScrollY scrollBarY, each only when the style
				// allows that axis; a null style allows both.
				container.scrollBarX = container.canScrollX() && scrollXAllowed;
				container.scrollBarY = container.canScrollY() && scrollYAllowed;
				layoutElementMode(container, level);
			}
		}
	}

	/**
	 * Always a full measure with no shrink target.
	 */
	public void layoutElementMode(ItemContainer container, int level) {
		computeElementSize(container, level, 0);
	}

	/**
	 * Measures the cells of a container and sizes its columns and rows. Level 0
	 * is a full layout that also positions the cells; higher levels only
	 * measure nested content. A positive priorExtent shrinks the percent
	 * columns towards that width instead.
	 */
	public void computeElementSize(final ItemContainer container,
			final int level, final int priorExtent) {
		// Fixed-point unit for the ratios below, where limit stands for a whole.
		final int limit = 10000;
		final WidgetStyle renderer = container.getItemPainter();
		final SizeRange wr = renderer.getWidthRange();
		final SizeRange hr = renderer.getHeightRange();
		final Insets padding = renderer.getPadding();
		final Insets border = renderer.getBorder();
		final int desiredWidth = container.canvasSize.width;
		final int desiredHeight = container.canvasSize.height;
		int availW = 0;
		int availH = 0;
		// At level 0 the box is the real container size. Nested levels clamp it into the style's
		// width and height ranges instead.
		if (level == 0) {
			availW = Math.max(0, (desiredWidth - padding.horizontal()));
			availH = Math.max(0, (desiredHeight - padding.vertical()));
		} else {
			availW = wr.clamp(desiredWidth - padding.horizontal());
			availH = hr.clamp(desiredHeight - padding.vertical());
		}
		int insetsH = padding.horizontal() + border.horizontal();
		int insetsV = padding.vertical() + border.vertical();
		// A vertical scroll bar (scrollBarY) narrows the content and a horizontal one (scrollBarX)
		// lowers it. positionElement and updateChildStyle pass the same pairing on as
		// scrollBarWidth and scrollBarHeight.
		final int paddedWidth = availW - border.horizontal()
				- (container.scrollBarY ? renderer.getScrollBarSize() : 0);
		final int paddedHeight = availH - border.vertical()
				- (container.scrollBarX ? renderer.getScrollBarSize() : 0);
		// A positive column span or row span gives every column or row the same resolved size.
		// Otherwise sizes come from the per-column specs and from the cells.
		final int baseWidth = DimensionUtil.resolve(
				container.getColumnSpan(), paddedWidth);
		final int baseHeight = DimensionUtil.resolve(
				container.getRowSpan(), paddedHeight);
		final short[] columnWidths = container.getColumnWidths();
		container.getRowHeights();
		// priorExtent 0 means a full measure. A positive value takes the shrink branch below, and
		// a negative one changes nothing before refreshTime.
		if (priorExtent == 0) {
			container.setItemSize(paddedWidth, paddedHeight);
			final int totalWidth = container.getColumnCount();
			final int totalHeight = container.getRowCount();
			// The grid arrays are reused across layouts and reallocated only when the column or
			// row count changes. New arrays start at zero.
			if ((container.columnStarts == null)
					|| (container.columnStarts.length != totalWidth)) {
				container.columnStarts = new int[totalWidth];
			}
			if ((container.columnSizes == null)
					|| (container.columnSizes.length != totalWidth)) {
				container.columnSizes = new int[totalWidth];
			}
			if ((container.columnMinSizes == null)
					|| (container.columnMinSizes.length != totalWidth)) {
				container.columnMinSizes = new int[totalWidth];
			}
			if ((container.rowStarts == null)
					|| (container.rowStarts.length != totalHeight)) {
				container.rowStarts = new int[totalHeight];
			}
			if ((container.rowSizes == null)
					|| (container.rowSizes.length != totalHeight)) {
				container.rowSizes = new int[totalHeight];
			}
			// gridToIndex(x, y) is the cell in column x and row y in either direction, so
			// vertical containers are measured the same way.
			{
				// A uniform row height caps each child's height. Without one, the whole padded
				// height does.
				final int effectiveHeightLimit = baseHeight > 0 ? baseHeight
						: paddedHeight;
				final int horizontalColumnCount = columnWidths == null ? 0
						: Math.min(columnWidths.length, totalWidth);
				// Uniform columns are laid out at baseWidth, which is also their minimum, so
				// preferredWidth below counts them in full.
				if (baseWidth > 0) {
					int uniformWidth = baseWidth;
					for (int x = 0; x < totalWidth; x++) {
						container.columnSizes[x] = uniformWidth;
						container.columnMinSizes[x] = uniformWidth;
						for (int y = 0; y < totalHeight; y++) {
							final int elementIndex = container.gridToIndex(x, y);
							final ViewNode item = container.getVisibleItemAt(elementIndex);
							if (item != null) {
								layoutChild(item, uniformWidth,
										effectiveHeightLimit, level, 0);
							}
						}
					}
				} else {
					// A positive pixel spec gives a fixed resolved width. A percent spec is
					// settled after the other columns. Any other spec, or a column past
					// columnWidths, is automatic and sized to its widest child.
					int autoMinW = 0;
					int autoMaxW = 0;
					int autoDirty = 0;
					int autoMaxZ = 0;
					int pixelDirty = 0;
					int pixelMaxY = 0;
					int pixelDirtyZ = 0;
					int percentDirty = 0;
					int percentMaxY = 0;
					int percentDirtyZ = 0;
					int percentZ = 0;
					for (int x = 0; x < totalWidth; x++) {
						int exWidth = paddedWidth;
						boolean autoDim = false;
						boolean pxSized = false;
						boolean effectiveDim = false;
						if (x < horizontalColumnCount) {
							final short colSpan = columnWidths[x];
							pxSized = DimensionUtil.isPositivePixel(colSpan);
							if (pxSized) {
								pixelDirty++;
								exWidth = DimensionUtil.resolve(colSpan,
										paddedWidth);
							} else if (DimensionUtil.isPercent(colSpan)) {
								effectiveDim = true;
								percentDirty++;
								percentZ += DimensionUtil
										.toPixels(colSpan);
								exWidth = DimensionUtil.resolve(colSpan,
										paddedWidth);
							} else {
								autoDim = true;
								autoDirty++;
							}
						} else {
							autoDim = true;
							autoDirty++;
						}
						int minW = 0;
						// Percent columns are skipped here. Their children are measured once the
						// percent widths are settled.
						if (!effectiveDim) {
							for (int y = 0; y < totalHeight; y++) {
								final int elementIndex = container.gridToIndex(x, y);
								final ViewNode item = container.getVisibleItemAt(elementIndex);
								if (item != null) {
									layoutChild(item, exWidth,
											effectiveHeightLimit,
											level, 0);
									minW = Math.max(minW, item.preferredWidth);
								}
							}
						}
						if (pxSized) {
							pixelMaxY += exWidth;
							pixelDirtyZ += minW;
							autoMinW += exWidth;
							autoMaxW += exWidth;
						}
						if (effectiveDim) {
							percentMaxY += exWidth;
							percentDirtyZ += minW;
						}
						// An automatic column takes the width of its widest visible child, or 0 if
						// it has none. Its cells are laid out again with that width as
						// priorExtent, so nested containers can shrink their percent columns
						// toward it.
						if (autoDim) {
							autoMinW += exWidth;
							autoMaxW += exWidth;
							exWidth = minW;
							for (int y = 0; y < totalHeight; y++) {
								final int elementIndex = container.gridToIndex(x, y);
								final ViewNode item = container.getVisibleItemAt(elementIndex);
								if (item != null) {
									layoutChild(item, exWidth,
											effectiveHeightLimit,
											level, exWidth);
								}
							}
							autoMaxZ += exWidth;
						}
						container.columnSizes[x] = exWidth;
						container.columnMinSizes[x] = minW;
					}
					// Redistribution runs only when the columns overflow the padded width and the
					// toPixels values of the percent specs sum to at most 100.
					if (autoMaxZ + pixelMaxY + percentMaxY - paddedWidth > 0
							&& percentZ <= 100) {
						// share the width left by fixed and automatic columns among percent columns
						int reduceMax = paddedWidth - pixelMaxY - autoMaxZ;
						int effectiveColumnsCount = percentDirty;
						for (int x = 0; x < horizontalColumnCount; x++) {
							final short colSpan = columnWidths[x];
							if (DimensionUtil.isPercent(colSpan)) {
								int pxSize = DimensionUtil
										.toPixels(colSpan);
								// Example: padded width 1000, pixel 200 and automatic 300 leave
								// reduceMax 500. If toPixels gives 60 and 40, the first column
								// gets 500*60/100 = 300 and the last takes the remaining 200, so
								// the shares add up exactly.
								int exWidth = (pxSize * 100)
										/ percentZ;
								if (effectiveColumnsCount == 1) {
									exWidth = reduceMax;
								} else {
									exWidth = (reduceMax * exWidth) / 100;
								}
								container.columnSizes[x] = exWidth;
								reduceMax = reduceMax - exWidth;
								effectiveColumnsCount--;
							}
						}
					}
					// scaleFactor becomes the largest share, in units of limit and rounded up,
					// that any percent column's widest child needs of that column. A child wider
					// than its column forces the full limit. Every percent column's minimum is
					// then raised to that share of its width. Example: a 300 column with a 150
					// child gives 5000, and a 200 column with a 50 child then gets minimum 100.
					int scaleFactor = (percentDirty == 0) ? limit : 0;
					int percentMinTotal = 0;
					int percentWidthTotal = 0;
					for (int x = 0; x < horizontalColumnCount; x++) {
						final short colSpan = columnWidths[x];
						if (DimensionUtil.isPercent(colSpan)) {
							int exWidth = container.columnSizes[x];
							int minW = 0;
							for (int y = 0; y < totalHeight; y++) {
								final int elementIndex = container.gridToIndex(x, y);
								final ViewNode item = container.getVisibleItemAt(elementIndex);
								if (item != null) {
									layoutChild(item, exWidth,
											effectiveHeightLimit,
											level, 0);
									minW = Math.max(minW, item.preferredWidth);
								}
							}
							percentWidthTotal += exWidth;
							percentMinTotal += minW;
							autoMinW += minW;
							autoMaxW += exWidth;
							container.columnSizes[x] = exWidth;
							container.columnMinSizes[x] = minW;
							int delta = (exWidth - minW);
							scaleFactor = Math.max(scaleFactor,
									(delta >= 0) ? ((limit * minW
											+ exWidth - 1) / exWidth) : limit);
						}
					}
					for (int x = 0; x < horizontalColumnCount; x++) {
						if (DimensionUtil.isPercent(columnWidths[x])) {
							int exWidth = ((container.columnSizes[x]
									* scaleFactor + limit - 1) / limit);
							if (exWidth >= container.columnMinSizes[x]) {
								container.columnMinSizes[x] = exWidth;
							}
						}
					}
					// When clampResolved of autoMinW against autoMaxW returns autoMinW, percent
					// columns are laid out again at their minimum width. The rowSizes passed here
					// still hold the previous layout's heights, or zeros in new arrays, because
					// rows are measured further down.
					if (level == 0 && autoMinW < autoMaxW) {
						int preferredWidth = wr.clampResolved(autoMinW,
								autoMaxW);
						if (autoMinW == preferredWidth) {
							for (int x = 0; x < horizontalColumnCount; x++) {
								if (DimensionUtil.isPercent(columnWidths[x])) {
									int exWidth = container.columnMinSizes[x];
									for (int y = 0; y < totalHeight; y++) {
										final int id = container.gridToIndex(x, y);
										final ViewNode d = container.getVisibleItemAt(id);
										if (d != null) {
											layoutChild(d, exWidth,
													container.rowSizes[y],
													level, exWidth);
										}
									}
									container.columnSizes[x] = exWidth;
								}
							}
						}
					}
				}
				container.fullWidth = insetsH;
				container.preferredWidth = insetsH;
				container.contentWidth = 0;
				int baseRight = 0;
				// fullWidth sums assigned widths and preferredWidth minimum widths, both starting
				// from the insets. A pixel column counts its full width in both. A span-0 column,
				// a percent column or one past columnWidths counts its minimum in preferredWidth.
				for (int x = 0; x < totalWidth; x++) {
					int exWidth = container.columnSizes[x];
					int minW = exWidth;
					if (x < horizontalColumnCount) {
						final short colSpan = columnWidths[x];
						if ((colSpan == 0) || DimensionUtil.isPercent(colSpan)) {
							minW = container.columnMinSizes[x];
						}
					} else {
						minW = container.columnMinSizes[x];
					}
					container.contentWidth += exWidth;
					container.columnStarts[x] = baseRight;
					baseRight += exWidth;
					container.fullWidth += exWidth;
					container.preferredWidth += minW;
				}
				// The unclamped minimum is kept before preferredWidth is clamped, as the shrink
				// pass measures its room against it.
				container.minWidth = container.preferredWidth;
				if (level != 0) {
					container.preferredWidth = wr.clampResolved(container.preferredWidth,
							desiredWidth);
				} else {
					if (ScaleUtils.isFlagSet(wr.minSize)) {
						container.preferredWidth = desiredWidth;
					}
				}
				// A row is as tall as its tallest visible cell unless a uniform row height
				// applies. An empty row gets 0.
				container.contentHeight = 0;
				int baseBottom = 0;
				for (int y = 0; y < totalHeight; y++) {
					int exHeight = 0;
					if (baseHeight > 0) {
						exHeight = baseHeight;
					} else {
						for (int x = 0; x < totalWidth; x++) {
							final int id = container.gridToIndex(x, y);
							final ViewNode d = container.getVisibleItemAt(id);
							if (d != null) {
								exHeight = Math.max(exHeight, d.preferredHeight);
							}
						}
					}
					container.rowStarts[y] = baseBottom;
					container.rowSizes[y] = exHeight;
					container.contentHeight += exHeight;
					baseBottom += exHeight;
				}
				container.preferredHeight = insetsV + container.contentHeight;
				// A full layout clamps against the box with clampResolved, and nested levels with
				// clampSafe.
				if (level == 0) {
					container.preferredHeight = hr.clampResolved(container.preferredHeight,
							desiredHeight);
				} else {
					container.preferredHeight = hr.clampSafe(container.preferredHeight,
							desiredHeight);
				}
				// Every visible cell's default height becomes the whole content height. At level
				// 0, positionElement later overwrites defaultSize with the cell's row box.
				for (int y = 0; y < totalHeight; y++) {
					for (int x = 0; x < totalWidth; x++) {
						final int id = container.gridToIndex(x, y);
						final ViewNode d = container.getVisibleItemAt(id);
						if (d != null) {
							d.defaultSize.height = container.contentHeight;
						}
					}
				}
				// Nested levels report their measured height through canvasSize, and layoutChild
				// copies it into the hosting node's defaultSize.
				if (level > 0) {
					container.canvasSize.height = insetsV
							+ container.contentHeight;
				}
			}
			if (level == 0) {
				positionElement(container);
			}
		} else {
			// This shrink pass is reached with the positive priorExtent that an automatic column
			// hands to a nested container. fullWidth and minWidth come from a prior priorExtent 0
			// pass of the same container. Nothing changes when priorExtent is at least fullWidth or
			// there is no room to shrink.
			if (priorExtent > 0) {
				// A vertical container keeps its column widths.
				if (container.isHorizontal()) {
					int maxShrink = container.fullWidth - container.minWidth;
					if (maxShrink > 0 && priorExtent < container.fullWidth) {
						int totalWidth = container.getColumnCount();
						int totalHeight = container.getRowCount();
						final int horizontalColumnCount = columnWidths == null ? 0
								: Math.min(columnWidths.length, totalWidth);
						// This is the fraction of the shrink room to use, in units of limit. A
						// full width of 600, a minimum of 400 and a target of 500 give 5000. A
						// percent column of 200 with minimum 100 then loses ceil(100*5000/10000) =
						// 50 and becomes 150, but never below its widest child's preferred width.
						int gapBottom = (limit * (container.fullWidth - priorExtent)) / maxShrink;
						for (int x = 0; x < horizontalColumnCount; x++) {
							if (DimensionUtil.isPercent(columnWidths[x])) {
								int extraWidth = ((container.columnSizes[x] - container.columnMinSizes[x])
										* gapBottom + limit - 1) / limit;
								int exWidth = container.columnSizes[x]
										- extraWidth;
								for (int y = 0; y < totalHeight; y++) {
									final int elementIndex = container.gridToIndex(x, y);
									final ViewNode item = container.getVisibleItemAt(elementIndex);
									if (item != null) {
										if (item.preferredWidth > exWidth) {
											exWidth = item.preferredWidth;
										}
									}
								}
								// Cells are laid out again at the narrowed width and their row's
								// height. That width is passed on as the target for their own
								// nested containers.
								for (int y = 0; y < totalHeight; y++) {
									final int elementIndex = container.gridToIndex(x, y);
									final ViewNode item = container.getVisibleItemAt(elementIndex);
									if (item != null) {
										layoutChild(item, exWidth,
												container.rowSizes[y],
												level, exWidth);
									}
								}
								container.columnSizes[x] = exWidth;
							}
						}
						// preferredWidth now sums the assigned widths rather than the minimums, so
						// the host sees the shrunk total.
						container.preferredWidth = insetsH;
						container.contentWidth = 0;
						int baseRight = 0;
						for (int x = 0; x < totalWidth; x++) {
							int exWidth = container.columnSizes[x];
							container.columnStarts[x] = baseRight;
							baseRight += exWidth;
							container.contentWidth += exWidth;
							container.preferredWidth += exWidth;
						}
						container.preferredWidth = wr.clampResolved(container.preferredWidth,
								desiredWidth);
					}
				}
			}
		}
		// Runs on every path, including a shrink pass that changed nothing.
		container.refreshTime();
	}

	/**
	 * Measures one cell for a given box. It refreshes the cell's text and sprite ids, then sizes
	 * text through layoutText or a nested container through computeElementSize one level deeper.
	 * It leaves preferredWidth, preferredHeight and defaultSize on the node for the caller.
	 */
	public void layoutChild(final ViewNode child, final int desiredWidth,
			final int desiredHeight, final int level,
			final int priorExtent) {
		if ((child.getId() != null) && (child.getId().equals("1786"))) {
			int test = 0;
		}
		String i18nKey = child.getTextId();
		// A missing or empty translation keeps the current value.
		if (i18nKey != null) {
			String text = child.getContext().resolveText(environment.getLanguage(),
					i18nKey);
			if ((text != null) && (text.length() > 0)) {
				child.setValue(text);
			}
		}
		// Each attribute entry is registered with the session's resource cache. The returned ids
		// replace the node's sprite ids in entry order.
		EntryList2 keys = child.getAttributes();
		if (keys != null) {
			ResourceCache theme = environment.getCache();
			int total = keys.getSize();
			int[] layerIds = new int[total];
			for (int index = 0; index < total; index++) {
				layerIds[index] = theme.register(keys.getId(index),
						keys.getValue(index), keys.getX(index),
						keys.getY(index), keys.getState(index));
			}
			child.setSpriteIds(layerIds);
		}
		final WidgetStyle wc = child.getRenderer();
		final Insets padding = wc.getPadding();
		final Insets border = wc.getBorder();
		final SizeRange wr = wc.getWidthRange();
		final SizeRange hr = wc.getHeightRange();
		int availW = desiredWidth;
		int availH = desiredHeight;
		final int padW = padding.left + padding.right;
		final int padH = padding.top + padding.bottom;
		final int borderW = border.left + border.right;
		final int borderH = border.top + border.bottom;
		final int insetsW = padW + borderW;
		final int insetsH = padH + borderH;
		// availW equals desiredWidth here, so this clamps the given box into the style's width
		// range. The text is then wrapped to what remains inside padding and border.
		final int boundsResultW = wr.clampResolved(availW, desiredWidth);
		final int boundsResultH = hr.clampResolved(availH, desiredHeight);
		final int contentWidth = (boundsResultW - insetsW);
		final int contentHeight = (boundsResultH - insetsH);
		// A failed text layout is printed and tried once more. A second failure propagates.
		if (child instanceof PageLayout) {
			try {
				layoutText((PageLayout) child, contentWidth, contentHeight);
			} catch (Throwable ex) {
				ex.printStackTrace();
				layoutText((PageLayout) child, contentWidth, contentHeight);
			}
		} else {
			// Other items have no content of their own, so each layout starts again from 0.
			child.preferredWidth = 0;
			child.preferredHeight = 0;
		}
		// For PageLayout nodes
		// layoutText sets them from the text, and here the insets are added.
		child.preferredWidth += insetsW;
		child.preferredHeight += insetsH;
		// defaultSize holds the clamped box. preferredWidth itself is clamped only when the range
		// has a limit.
		child.defaultSize.width = wr.clampResolved(child.preferredWidth, availW);
		if (DimensionUtil.hasLimit(wr)) {
			child.preferredWidth = Math.max(0,
					wr.clampResolved(child.preferredWidth, availW));
		}
		child.defaultSize.height = hr.clampResolved(child.preferredHeight, availH);
		if (DimensionUtil.hasLimit(hr)) {
			child.preferredHeight = Math.max(0,
					hr.clampResolved(child.preferredHeight, availH));
		}
		// A leaf with a nonzero offset gets a fixed content size, resolved against the available
		// box, in place of the measured one. Its default size never exceeds that box.
		if (!child.hasChild()) {
			if (child.getOffsetX() != 0) {
				child.contentWidth = DimensionUtil.resolve(child.getOffsetX(),
						availW);
				child.preferredWidth = child.contentWidth + insetsW;
				child.defaultSize.width = Math.min(child.preferredWidth,
						availW);
			}
			if (child.getOffsetY() != 0) {
				child.contentHeight = DimensionUtil.resolve(child.getOffsetY(),
						availH);
				child.preferredHeight = child.contentHeight + insetsH;
				child.defaultSize.height = Math.min(child.preferredHeight,
						availH);
			}
		} else {
			final ItemContainer ec = child.getChild();
			final int padLeft = padding.left;
			final int padTop = padding.top;
			final int padRight = padding.right;
			final int padBottom = padding.bottom;
			final int borderLeft = border.left;
			final int borderTop = border.top;
			final int borderRight = border.right;
			final int borderBottom = border.bottom;
			final int borderX = padLeft + padRight + borderLeft + borderRight;
			final int borderY = padTop + padBottom + borderTop + borderBottom;
			// The nested container starts at the origin with the child's full available box. The
			// inset-reduced size assigned first is replaced by the next two lines.
			ec.canvasSize.left = 0;
			ec.canvasSize.top = 0;
			ec.canvasSize.width = Math.max(0, availW - borderX);
			ec.canvasSize.height = Math.max(0, availH - borderY);
			ec.canvasSize.width = availW;
			ec.canvasSize.height = availH;
			ec.scrollBarX = false;
			ec.scrollBarY = false;
			// One level deeper only measures. priorExtent passes an automatic column's target on,
			// so the nested container can shrink.
			computeElementSize(ec, level + 1, priorExtent);
			// The node takes its box and preferred size from what the nested pass left, including
			// the height that levels above 0 write into canvasSize.
			child.defaultSize.width = ec.canvasSize.width;
			child.defaultSize.height = ec.canvasSize.height;
			child.preferredWidth = ec.preferredWidth;
			child.preferredHeight = ec.preferredHeight;
		}
		// The observer is told about the node once per layout, after its size is set.
		ItemList observer = child.getObserver();
		if (observer != null) {
			observer.visitAll(child.getContext().getSlot());
		}
	}

	/**
	 * Reuses the wrapped text kept on node.detachable while it still fits, and wraps again
	 * otherwise. The text must be the same String object. A single line is kept for any width from
	 * getMaxLineWidth up to getMaxWidth. Several lines are kept only for exactly the same width
	 * and the same height (getStart). Example: a 120-wide line wrapped at 300 is reused from 120
	 * to 300 and rewrapped at 119 or 301.
	 */
	public void layoutText(PageLayout node, int width, int height) {
		final WidgetStyle wc = node.getRenderer();
		final String value = node.getValue();
		WrappedText dc = node.detachable == null ? null
				: (WrappedText) node.detachable.getResult();
		if (dc != null) {
			if (dc.getText() != value) {
				dc = null;
			} else {
				if (dc.getLineCount() == 1) {
					final int minWrap = dc.getMaxLineWidth();
					final int maxWrap = dc.getMaxWidth();
					if (width >= minWrap) {
						if (width > maxWrap) {
							dc = null;
						}
					} else {
						dc = null;
					}
				} else {
					if (width != dc.getMaxWidth()) {
						dc = null;
					} else if (height != dc.getStart()) {
						dc = null;
					}
				}
			}
		}
		// A rebuild first runs and drops the previous callback, and only then updates contentWidth
		// and contentHeight. A reused wrap keeps them as they were.
		if (dc == null) {
			dc = new WrappedText(node.getContext().getSlot(), wc, value, width,
					height, environment.getCache(), wc.getGapLeft());
			clearChildHandler(node);
			node.detachable = dc;
			node.contentWidth = dc.getMaxLineWidth();
			node.contentHeight = dc.getBottom();
		}
		node.preferredHeight = dc.getBottom();
		// Empty text still takes the main font's baseline as its height when a font is set.
		if (dc.getLineCount() == 0) {
			final TextLayout mp = wc.getMainFont();
			if (mp != null) {
				node.preferredHeight = mp.getBaseline();
			}
		}
		node.preferredWidth = dc.getMaxLineWidth();
	}

	/**
	 * Places every visible cell of a container at its column and row offset from the metrics'
	 * anchor. A container with a parent item shares that item's metrics, filled earlier by
	 * updateChildStyle. Only a root container computes its own metrics from its canvasSize and
	 * preferred size. Each cell's defaultSize becomes its grid box, a nested container's
	 * canvasSize copies it, and updateChildStyle continues downward.
	 */
	public void positionElement(final ItemContainer container) {
		boolean root = true;
		final ViewNode parent = container.getParentItem();
		if (parent != null) {
			container.layoutMetrics = parent.layout;
			root = false;
		}
		// Metrics are created once and reused on later layouts.
		if (container.layoutMetrics == null) {
			container.layoutMetrics = new BoxMetrics();
		}
		BoxMetrics ld = container.layoutMetrics;
		if (root) {
			final WidgetStyle wc = container.getItemPainter();
			// origin refers to canvasSize itself, not a copy.
			ld.origin = container.canvasSize;
			ld.contentWidth = container.contentWidth;
			ld.contentHeight = container.contentHeight;
			ld.scrollBarHeight = (container.scrollBarX ? wc.getScrollBarSize() : 0);
			ld.scrollBarWidth = (container.scrollBarY ? wc.getScrollBarSize() : 0);
			try {
				// A hosted root may fill its whole box along an axis whose range has the minSize
				// flag.
				computeStyleBounds(wc, ld, container.preferredWidth,
						container.preferredHeight, container.getHost() != null);
			} catch (Throwable ex) {
				ex.printStackTrace();
				computeStyleBounds(wc, ld, container.preferredWidth,
						container.preferredHeight, container.getHost() != null);
			}
		}
		final int rowStart = 0;
		final int rowEnd = container.getRowCount();
		final int columnStart = 0;
		final int columnEnd = container.getColumnCount();
		final int[] columnOffsets = container.columnStarts;
		final int[] rowOffsets = container.rowStarts;
		final int[] columnWidths = container.columnSizes;
		final int[] rowHeights = container.rowSizes;
		for (int y = rowStart; y < rowEnd; y++) {
			// Example: anchorY 10 and row starts 0 and 30 put the rows at 10 and 40.
			final int top = ld.anchorY + rowOffsets[y];
			final int height = rowHeights[y];
			for (int x = columnStart; x < columnEnd; x++) {
				final int elementIndex = container.gridToIndex(x,
						y);
				final int left = ld.anchorX + columnOffsets[x];
				final int width = columnWidths[x];
				final ViewNode d = container.getVisibleItemAt(elementIndex);
				if (d != null) {
					final ItemContainer dd = d.getChild();
					d.defaultSize.setBounds(left, top, width, height);
					if (dd != null) {
						dd.canvasSize.set(d.defaultSize);
					}
					try {
						updateChildStyle(d);
					} catch (Throwable ex) {
						ex.printStackTrace();
						updateChildStyle(d);
					}
				}
			}
		}
	}

	/**
	 * Fills the node's metrics from the box positionElement just gave it, so the anchor follows
	 * the node's own padding, border and alignment. It then positions the nested container inside
	 * that box.
	 */
	public void updateChildStyle(ViewNode d) {
		if (d.layout == null) {
			d.layout = new BoxMetrics();
		}
		BoxMetrics ld2 = d.layout;
		final WidgetStyle wc = d.getRenderer();
		// origin refers to defaultSize itself, so later changes to the cell box show through.
		ld2.origin = d.defaultSize;
		ld2.contentWidth = d.getContentWidth();
		ld2.contentHeight = d.getContentHeight();
		ld2.scrollBarWidth = 0;
		ld2.scrollBarHeight = 0;
		final ItemContainer dd = d.getChild();
		if (dd != null) {
			ld2.scrollBarWidth = (dd.scrollBarY ? wc.getScrollBarSize() : 0);
			ld2.scrollBarHeight = (dd.scrollBarX ? wc.getScrollBarSize() : 0);
		}
		try {
			// max is false, so a cell is never stretched by the minSize flag.
			computeStyleBounds(wc, ld2, d.preferredWidth,
					d.preferredHeight, false);
		} catch (Throwable ex) {
			ex.printStackTrace();
			computeStyleBounds(wc, ld2, d.preferredWidth,
					d.preferredHeight, false);
		}
		// positionElement takes this node's metrics as its own when the nested container reports
		// this node as its parent item.
		if (dd != null) {
			try {
				positionElement(dd);
			} catch (Throwable ex) {
				ex.printStackTrace();
				positionElement(dd);
			}
		}
	}

	/**
	 * Computes the outer box and the inner box of a styled element inside its
	 * origin bounds, and the anchor point where its content starts.
	 */
	private void computeStyleBounds(WidgetStyle renderer, BoxMetrics bounds,
			int desiredWidth, int desiredHeight, boolean max) {
		// The top rect holds the outer box and the bottom rect the inner box. Both are created
		// once and reused.
		if (bounds.top == null) {
			bounds.top = new Rect();
		}
		if (bounds.bottom == null) {
			bounds.bottom = new Rect();
		}
		final Rect initialBounds = bounds.origin;
		final Rect lb = bounds.top;
		final Rect rb = bounds.bottom;

		final int contentWidth = bounds.contentWidth;
		final int contentHeight = bounds.contentHeight;

		final Insets padding = renderer.getPadding();
		final Insets border = renderer.getBorder();
		final SizeRange wr = renderer.getWidthRange();
		final SizeRange hr = renderer.getHeightRange();

		final int displayMode = renderer.getDisplayMode();
		final int boundsMode = renderer.getBoundsMode();
		final int pdisplayMode = renderer.getSizeMode();
		final int bdisplayMode = renderer.getAlignMode();
		int availW, availH;

		// Padding lies outside the outer box. It is taken off the origin size here and added to
		// the left and top offsets below.
		availW = Math.max(0, initialBounds.width - padding.horizontal());
		availH = Math.max(0, initialBounds.height - padding.vertical());
		// The outer box wants at least the content plus border and scroll bar, or the desired size
		// minus padding if larger, but never more than the available space. Example: origin width
		// 300 with padding 10 and 10 leaves 280. Desired 100 gives 80 and content 120 with border
		// 4 gives 124, so nb is 124 before the range clamp.
		int bb = Math.max(desiredWidth - padding.horizontal(), contentWidth
				+ border.horizontal() + bounds.scrollBarWidth);

		int nb = Math.min(bb, availW);

		int paddedWidth, paddedHeight;
		int vv = Math.max(desiredHeight - padding.vertical(), contentHeight
				+ border.vertical() + bounds.scrollBarHeight);
		int mb = Math.min(vv, availH);
		// With max set and the minSize flag on, the outer box takes all available space. Otherwise
		// the range is applied to the padded size, and the padding is taken off again, never going
		// below 0.
		if (max && ScaleUtils.isFlagSet(wr.minSize)) {
			paddedWidth = availW;
		} else {
			paddedWidth = wr
					.clampResolved(nb + padding.horizontal(), availW
							+ padding.horizontal())
					- padding.horizontal();
			paddedWidth = Math.max(0, paddedWidth);
		}
		if (max && ScaleUtils.isFlagSet(hr.minSize)) {
			paddedHeight = availH;
		} else {
			paddedHeight = hr
					.clampResolved(mb + padding.vertical(), availH
							+ padding.vertical())
					- padding.vertical();
			paddedHeight = Math.max(0, paddedHeight);
		}
		lb.width = paddedWidth;
		lb.height = paddedHeight;
		int delta_width, delta_height;

		// This is the spare space beside the outer box, which is 0 when the box fills or exceeds
		// the room.
		delta_width = Math.max(0, availW - paddedWidth);
		delta_height = Math.max(0, availH - paddedHeight);
		// The free space around the outer box is shifted right by the mode's entry in
		// ALIGN_SHIFTS, so each entry divides that space by a power of two.
		final int displayOffset = delta_width >>> WidgetStyle.ALIGN_SHIFTS[displayMode];
		final int boundsOffset = delta_height >>> WidgetStyle.ALIGN_SHIFTS[boundsMode];
		lb.left = initialBounds.left + padding.left + displayOffset;
		lb.top = initialBounds.top + padding.top + boundsOffset;
		int border_offsetX, border_offsetY;

		border_offsetX = border.left;
		border_offsetY = border.top;

		// The inner box is the outer box minus the border and the scroll bars.
		rb.width = Math.max(0, lb.width - border.horizontal()
				- bounds.scrollBarWidth);
		rb.height = Math.max(0, lb.height - border.vertical()
				- bounds.scrollBarHeight);
		rb.left = lb.left + border_offsetX;
		rb.top = lb.top + border_offsetY;

		// The content anchor is offset inside the inner box by the spare width and height the
		// content leaves. It uses getSizeMode horizontally and getAlignMode vertically. Content as
		// large as the box or larger anchors at the inner box's corner.
		int diff_width, diff_height;

		diff_width = 0;
		if (rb.width > contentWidth)
			diff_width = rb.width - contentWidth;
		diff_height = 0;
		if (rb.height > contentHeight)
			diff_height = rb.height - contentHeight;

		final int remainderOffsetX = diff_width >>> WidgetStyle.ALIGN_SHIFTS[pdisplayMode];
		final int remainderOffsetY = diff_height >>> WidgetStyle.ALIGN_SHIFTS[bdisplayMode];
		bounds.anchorX = rb.left + remainderOffsetX;
		bounds.anchorY = rb.top + remainderOffsetY;
	}

	/**
	 * Releases cached work before resetting the page.
	 */
	public void resetPage(Page page) {
		visitPageTree(page);
		page.reset();
	}

	/**
	 * Releases the page's own widget list first, then every form's.
	 */
	public void visitPageTree(Page page) {
		visitRows(page.getAttributes());
		visitForms(page.getPageList());
	}

	public void visitForms(PageList pageList) {
		for (int n = 0; n < pageList.getFormCount(); n++) {
			Node2 pc = pageList.getForm(n);
			visitForm(pc);
		}
	}

	public void visitForm(Node2 panel) {
		WidgetList containerList = panel.getWidgets();
		visitRows(containerList);
	}

	public void visitRows(WidgetList widgets) {
		for (int q = 0; q < widgets.getCount(); q++) {
			ItemContainer c = widgets.getItem(q);
			releaseChildren(c);
		}
	}

	/**
	 * Recurses into nested containers through releaseChild, so whole subtrees are released depth
	 * first.
	 */
	public void releaseChildren(ItemContainer widget) {
		for (int w = 0; w < widget.getItemCount(); w++) {
			ViewNode d = widget.getItem(w);
			releaseChild(d);
		}
	}

	/**
	 * The field is cleared before the callback runs, so the node no longer holds a callback that
	 * has run, and a nested call on the same node finds nothing to run.
	 */
	public void clearChildHandler(ViewNode row) {
		Callback c = row.detachable;
		row.detachable = null;
		if (c != null) {
			c.run();
		}
	}

	/**
	 * Drops the text-cache callback, runs the node itself, then releases nested items.
	 */
	public void releaseChild(ViewNode row) {
		clearChildHandler(row);
		row.run();
		ItemContainer dd = row.getChild();
		if (dd != null) {
			releaseChildren(dd);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at runtime, so any Throwable passes through. The
		// RuntimeException return type lets callers write throw sneakyThrow(...), so the compiler
		// sees that path end.
		throw (T) thrown;
	}
}
