/**
 * SoundManager reads the sound resources through this class, which it looks up by name.
 */
public class m
{
}
