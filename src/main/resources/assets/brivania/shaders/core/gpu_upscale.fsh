#version 150

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform vec2 SourceSize;
uniform float Sharpness;

in vec2 texCoord0;

out vec4 fragColor;

// Unsharp mask: the centre sample minus the blur of its four neighbours one source texel away,
// weighted by Sharpness.
void main() {
    vec2 texel = 1.0 / max(SourceSize, vec2(1.0));
    vec4 centre = texture(Sampler0, texCoord0);
    vec4 blur = (texture(Sampler0, texCoord0 + vec2(texel.x, 0.0))
            + texture(Sampler0, texCoord0 - vec2(texel.x, 0.0))
            + texture(Sampler0, texCoord0 + vec2(0.0, texel.y))
            + texture(Sampler0, texCoord0 - vec2(0.0, texel.y))) * 0.25;
    vec4 color = vec4(clamp(centre.rgb + (centre.rgb - blur.rgb) * Sharpness, 0.0, 1.0), centre.a);
    if (color.a == 0.0) {
        discard;
    }
    fragColor = color * ColorModulator;
}
