/*
 * Holds sprite and tile-layer data as integer tables, laid out as in the comment inside the class,
 * and draws them from sprite-sheet images cut out by clipping. setData links each sprite to an
 * animation. loadImages loads the images for a given stage, attaches them to sprites and then
 * sorts the draw order by layer. setLayer picks a layered image as the tile sheet and sizes
 * tileCache. scrollTo, drawMap and drawSprite then draw relative to the scroll offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TileMap {

	/*

	imageInfo 			= [<id / file name>, -, <layered>, -, <columns>, <rows>, <isSequential>, <tile width>, <tile height>, <load stage>]
	sprites 			= [<id>, <animation id>, <image index>, <animation index>, <frame>, <x>, <y>, <layer>, -, <image ok>]
	animations 			= [animationInfo [<animation id>, <image id>, -, -, <frames are images>]	[frame, frame, frame...]]

	*/
	
	public int[][]
	    imageInfo,
	    sprites,
	    tileMap, 
	    tileCache;
	
	public int[][][] 
	    animations;
	
	public int[]
		spriteOrder;

	public Image[]
	    images;

	/**
	 * The scroll starts at -128. layerIndex -1 means no tile layer, and cacheCol and cacheRow
	 * start at -1 so the first valid scrollTo always copies.
	 */
	public int
        scrollX = -128,
        scrollY = -128,
	    layerIndex  = -1,
		cacheCol    = -1,
		cacheRow    = -1;
	
	public TileMap(int[][] imageInfo, int[][] sprites, int[][][] animations) {
		setData(imageInfo, sprites, animations);
	}
	
	/**
	 * A fresh images array drops any earlier images. Column 1 of each sprite is used as the
	 * animation id for setSpriteImage.
	 */
	public void setData(int[][] imageInfo, int[][] sprites, int[][][] animations) {

		this.imageInfo = imageInfo;
		images = new Image[imageInfo.length];

		this.sprites = sprites;
		spriteOrder = new int[sprites.length];

		this.animations = animations;
				
		//give images to sprites
		for(int i = 0; i < this.sprites.length; i++) //for each sprite
			setSpriteImage(i, this.sprites[i][1]);
	}
	
	public void clearImages() {
		for(int i = 0; i < images.length; i++)
			images[i] = null;
	}
	
	public void loadImages(int stage) {
		//for all images
		for(int imageIndex = 0; imageIndex < imageInfo.length; imageIndex++)
			//that are to be loaded now and are not already loaded
			if(imageInfo[imageIndex][9] == stage && images[imageIndex] == null) {
				
				//*********************LOAD IMAGE
				boolean ok;
				
				// A failed load leaves the slot null and marks matching sprites 0 in column 9.
				// drawSprite still sets the clip for such sprites but draws nothing.
				try {
					images[imageIndex] = Image.createImage(new StringBuffer().append("/images/").append(imageInfo[imageIndex][0]).append(".png").toString());
					ok = true;
				} catch (Exception e) {
					ok = false;
				}	
				
				// Sprites whose animation index is negative are skipped. Each sprite whose
				// animation uses this image id gets this image index.
				for(int i=0; i<sprites.length; i++)
					if(sprites[i][3] >= 0)
						if(animations[sprites[i][3]][0][1] == imageInfo[imageIndex][0]) {
							sprites[i][9] = ok ? 1 : 0;
							sprites[i][2] = imageIndex;
						}
			}
		
		sortSprites();
	}
	
	/**
	 * Starts from reversed index order, then bubble-sorts ascending by layer. Swaps happen only on
	 * strictly greater layers, so sprites on the same layer keep the higher index first. For
	 * example, layers [1,0,1] start as order [2,1,0] and end as [1,2,0].
	 */
	public void sortSprites() { 

		//create index array
		for(int i=0; i<spriteOrder.length; i++)
			spriteOrder[i] = (spriteOrder.length-1)-i;

		// bubble sort sprites by layer

		for (int n = spriteOrder.length - 1; n >= 0; n--) {
			boolean done = true;
			for (int i = 0; i < n; i++) 
				if (sprites[spriteOrder[i]][7] > sprites[spriteOrder[i+1]][7]) {
					int temp = spriteOrder[i];
					spriteOrder[i] = spriteOrder[i+1];
					spriteOrder[i+1] = temp;
					done = false;
				}
			// A pass with no swaps means the order is sorted, so the sort stops early.
			if (done)
				break;
		}
	}

	public void drawSprite(Graphics g, int index) {

	    int
	        sequence,
	        image;

	    // When column 4 of the animation header is 0, the frame value is a cell in the animation's
	    // single image. Otherwise the frame value is an image id, and cell 0 of that image is
	    // drawn.
	    if(animations[sprites[index][3]][0][4] == 0) {
		sequence = animations[sprites[index][3]][1][sprites[index][4]];
		image = findImageIndex(animations[sprites[index][3]][0][1]);
	    }else{
		sequence = 0;
		image = findImageIndex(getFrame(index));
	    }

        //set clippping to sprite dimension and render position on screen
	    g.setClip(sprites[index][5] - scrollX, sprites[index][6] - scrollY, imageInfo[image][7], imageInfo[image][8]);

	    //set image offsets
	    int imageCol, imageRow;	    

	    // Sequential sheets number cells row by row, so with 4 columns cell 6 is column 2, row 1.
	    // Other sheets number cells down the columns, so with 3 rows cell 7 is column 2, row 1.
	    if(imageInfo[image][6] == 1) {
	        imageCol = sequence%imageInfo[image][4];
	        imageRow = sequence/imageInfo[image][4];
	    }else{
	        imageCol = sequence/imageInfo[image][5];
	        imageRow = sequence%imageInfo[image][5];
	    }
		    
	    // The whole sheet is drawn shifted left and up by the cell offset, so only the chosen cell
	    // lands inside the clip.
	    if(images[image] == null) {
	    	return;
	    }
	    
	    //draw sprite
	    g.drawImage(images[image], sprites[index][5] - scrollX - (imageCol*imageInfo[image][7]), sprites[index][6] - scrollY - (imageRow*imageInfo[image][8]), Graphics.LEFT|Graphics.TOP);

	}
	
	public int getFrame(int spriteIndex) {	
	    //return the animation sequence for this sprite
	    return animations[sprites[spriteIndex][3]][1][sprites[spriteIndex][4]];
	}
	
	public int findImageIndex(int imageID) {
		for(int i = 0; i < imageInfo.length; i++) {
			if(imageInfo[i][0] == imageID)
				return i;
		}
		return -1;
	}
	
	public int findSpriteIndex(int spriteID) {
		for(int i = 0; i < sprites.length; i++) {
			if(sprites[i][0] == spriteID)
				return i;
		}
		return -1;
	}

	public void setSpritePosition(int spriteIndex, int x, int y) {
		sprites[spriteIndex][5] = x;
		sprites[spriteIndex][6] = y;
	}
	
	public void setSpriteImage(int spriteIndex, int imageID) {
		for(int i = 0; i < animations.length; i++) {
			if(animations[i][0][0] == imageID) {
				sprites[spriteIndex][3] = i; 
				sprites[spriteIndex][1] = imageID;
				return;
			}
		}
	}
	
	/**
	 * Only an image whose column 2 is 1 becomes the layer. A match that is not layered, or no
	 * match at all, leaves layerIndex -1 and no cache. The cache covers 128 pixels plus two tiles
	 * each way, so 16-pixel tiles give 10 rows by 10 columns.
	 */
	public void setLayer(int layerID) { 
		layerIndex = -1;
		tileCache = null;
		
		for(int i=0; i<imageInfo.length; i++) {
			if(imageInfo[i][0] == layerID) {
				if(imageInfo[i][2] == 1) {
					layerIndex = i;
					tileCache = new int[(128 / imageInfo[layerIndex][8]) + 2][(128 / imageInfo[layerIndex][7]) + 2];
				}
				break;
			}
		}
	} 	

	void scrollTo(int x, int y) {
		
		//remember scroll position
		scrollX = x;
		scrollY = y;
		
		//copy the visible part of the map into the cache
		if(tileMap == null || tileCache == null)
			return;
		
		// Pixel scroll becomes a tile cell by integer division, so x 40 with 16-pixel tiles gives
		// column 2.
		int 
			col = x / imageInfo[layerIndex][7],
			row = y / imageInfo[layerIndex][8];
		
		// If the cache window would leave the map, the scroll position is still stored but the
		// cache keeps its old contents.
		if( row   < 0 || row + tileCache.length    > tileMap.length ||
			col   < 0 || col + tileCache[0].length > tileMap[0].length )
			return;
		
		//only copy when the tile position changed
		if(col != cacheCol || row != cacheRow) {
			cacheCol = col;
			cacheRow = row;
			for(int i = 0; i < tileCache.length; i++)
				System.arraycopy(tileMap[cacheRow + i], cacheCol, tileCache[i], 0, tileCache[0].length);
		}
	}
	
	/**
	 * Draws every cell of tileMap starting at x,y, not just the cached window, with one clip per
	 * tile.
	 */
	public void drawMap( Graphics g, int x, int y) {
	    
	    if(tileMap == null || layerIndex == -1)
	        return;

		int
			w = imageInfo[layerIndex][7],
			h = imageInfo[layerIndex][8],
			pX = x,
			pY = y;
		
		for(int row = 0; row < tileMap.length; row++) { //for each row
			for(int col = 0; col < tileMap[0].length; col++) { //for each cell
				//draw tile
				drawTile(g, pX, pY, col, row, w, h);
				pX += w;
			}
			pX = x;
			pY += h;
		}
	}
	
	private void drawTile(Graphics g, int x, int y, int col, int row, int w, int h) {
		int
			imageCol,
			imageRow;

		if(row >= tileMap.length)
			return;
		if(col >= tileMap[0].length)
		    return;
		// Negative tile values mark empty cells and draw nothing.
		if(tileMap[row][col] < 0)
			return;
		
		if(imageInfo[layerIndex][6] == 1) {
			imageCol = tileMap[row][col] % imageInfo[layerIndex][4];
			imageRow = tileMap[row][col] / imageInfo[layerIndex][4];
		} else {
			imageCol = tileMap[row][col] / imageInfo[layerIndex][5];
			imageRow = tileMap[row][col] % imageInfo[layerIndex][5];
		}		
		
		// Uses the same cell-offset drawing as drawSprite: the sheet is shifted so the tile's cell
		// falls inside the w by h clip.
		g.setClip(x, y, w, h);
		if(images[layerIndex] == null)
			return;
		g.drawImage(images[layerIndex], x - (imageCol*w), y - (imageRow*h), Graphics.LEFT|Graphics.TOP);
	}
}
