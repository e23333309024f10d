/*
 * Queue of upcoming pieces drawn from a bag holding each of the seven piece ids once, reshuffled
 * each time head has used all seven. items[0] holds the next piece; takeNext hands it out and
 * refills the slot from the bag.
 */
package unnamed;

public final class ShuffleBag extends CircularQueue {
	public byte[] bag;

	public ShuffleBag(PlayerField field) {
		super(field);
		bag = new byte[7];
	}

	@Override
	public final Piece takeNext() {
		Piece piece = items[0];
		items[0] = owner.spawnPiece(bag[head]);
		head++;
		if (head == 7) {
			shuffleBag();
			head = 0;
		}
		return piece;
	}

	@Override
	public final void allocate(int size) {
		super.allocate(size);
		shuffleBag();
		items[0] = owner.spawnPiece(bag[0]);
		// head moves to 1 because bag[0] is already spent.
		head++;
	}

	// Refills the bag with the seven piece ids, then swaps each slot with a random one
	private void shuffleBag() {
		for (int i = 0; i < 7; i++) {
			bag[i] = (byte) (i % 7);
		}
		int blockStart = 0;
		// Runs a single pass, so blockStart stays 0 for every swap.
		for (int block = 0; block < 1; block++) {
			for (int i = 0; i < 7; i++) {
				int rand = randomIndex() + blockStart;
				byte tmp = bag[blockStart + i];
				bag[blockStart + i] = bag[rand];
				bag[rand] = tmp;
			}
			blockStart += 7;
		}
	}

	private static int randomIndex() {
		return RandomUtil.randomShortRange((short) 0, (short) 6);
	}
}
