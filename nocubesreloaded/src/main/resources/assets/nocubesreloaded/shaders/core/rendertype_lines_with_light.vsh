#version 150

#moj_import <minecraft:fog.glsl>
#moj_import <minecraft:globals.glsl>
#moj_import <minecraft:dynamictransforms.glsl>
#moj_import <minecraft:projection.glsl>

// The block highlight's lines, lit: each segment becomes a band LineWidth pixels wide on screen.
// Both ends of a segment carry its direction in Normal, and each end comes twice: the even vertex
// goes to one side of the band and the odd vertex to the other.

in vec3 Position;
in vec4 Color;
in ivec2 UV2;
in vec3 Normal;

uniform sampler2D Sampler2;

out float sphericalVertexDistance;
out float cylindricalVertexDistance;
out vec4 vertexColor;

vec4 toClipSpace(vec3 position) {
    return ProjMat * ModelViewMat * vec4(position, 1.0);
}

void main() {
    vec4 end = toClipSpace(Position);
    vec4 further = toClipSpace(Position + Normal);

    // The segment's direction in pixels, and the unit vector across it.
    vec2 along = normalize((further.xy / further.w - end.xy / end.w) * ScreenSize);
    vec2 across = vec2(-along.y, along.x);

    // Half the width on each side: LineWidth / 2 pixels is LineWidth / ScreenSize in normalized
    // device coordinates, which span 2. Scaled by w, it stays that wide after the divide.
    float side = gl_VertexID % 2 == 0 ? 1.0 : -1.0;
    gl_Position = end + vec4(side * across * LineWidth / ScreenSize * end.w, 0.0, 0.0);

    sphericalVertexDistance = fog_spherical_distance(Position);
    cylindricalVertexDistance = fog_cylindrical_distance(Position);
    // The lightmap is 16 by 16 texels; UV2 holds the block and sky light times 16.
    vertexColor = Color * texelFetch(Sampler2, UV2 / 16, 0);
}
